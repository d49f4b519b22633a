package com.velviria.cargosurveyortools;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class Export2CSV {
	private PrintWriter myPrintwriter;
	private char chrSeparator;
	private char chrQuote;
	private char chrEscape;
	private String strLineEnd;

	/** The default separator to use if none is supplied to the constructor. */
	public static final char DEFAULT_SEPARATOR = ',';

	/** The default quote character to use if none is supplied to the constructor. */
	public static final char DEFAULT_QUOTE_CHARACTER = '"';

	/** The default escape character to use if none is supplied to the constructor. */
	public static final char DEFAULT_ESCAPE_CHARACTER = '"';

	/** The default line terminator to use if none is supplied to the constructor. */
	public static final String DEFAULT_LINE_END = "\n";

	/** Set the quote character to this if you don't want to use quotes. */
	public static final char NO_QUOTE_CHARACTER = '\u0000';

	/** Set the escape character to this if you don't want to use an escape character. */
	public static final char NO_ESCAPE_CHARACTER = '\u0000';


	public Export2CSV(Writer theWriter) {
		this(theWriter, DEFAULT_SEPARATOR, DEFAULT_QUOTE_CHARACTER, DEFAULT_ESCAPE_CHARACTER, DEFAULT_LINE_END);
	}

	public Export2CSV(Writer theWriter, char theSeparator, char theQuotecharacter, char theEscape, String theLineEnd) {
		myPrintwriter = new PrintWriter(theWriter);
		this.chrSeparator = theSeparator;
		this.chrQuote = theQuotecharacter;
		this.chrEscape = theEscape;
		this.strLineEnd = theLineEnd;
	}

	public void writeNext(String[] nextLine) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nextLine.length; i++) {
			if (i != 0) {
				sb.append(chrSeparator);
			}
			String nextElement = nextLine[i];
			if (nextElement == null){
				continue;
			}
			if (chrQuote != NO_QUOTE_CHARACTER){
				sb.append(chrQuote);
			}
			for (int j = 0; j < nextElement.length(); j++) {
				char nextChar = nextElement.charAt(j);
				if (chrEscape != NO_ESCAPE_CHARACTER && nextChar == chrQuote) {
					sb.append(chrEscape).append(nextChar);
				} else if (chrEscape != NO_ESCAPE_CHARACTER && nextChar == chrEscape) {
					sb.append(chrEscape).append(nextChar);
				} else {
					sb.append(nextChar);
				}
			}

			if (chrQuote != NO_QUOTE_CHARACTER){
				sb.append(chrQuote);
			}
		}

		sb.append(strLineEnd);
		myPrintwriter.write(sb.toString());

	}

	public void flush() throws IOException{
		myPrintwriter.flush();
	}

	public void close() throws IOException{
		myPrintwriter.flush();
		myPrintwriter.close();
	}
}
