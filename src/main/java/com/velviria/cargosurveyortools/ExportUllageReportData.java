/*
 * Writes the ullage report held in the static lists of UllageReportPdf to a CSV file in the
 * external storage root. It writes one header row, then one row per entry of listTankName. The
 * header takes its unit labels from element 0 of each unit list and adds a UTS or UTX marker and
 * the caller's tape-verification header. Data rows hold 19 cells, with "x" standing in for missing
 * values and three numeric columns reformatted in US locale.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class ExportUllageReportData {

	/**
	 * Holds a copy of UllageReportPdf.isMetric, taken at the start of each export.
	 */
	static boolean isMetric=true;

	/**
	 * An IOException from opening the file reaches the caller; failures while writing rows are
	 * logged instead. Returns true only if at least one tank row was written.
	 */
	public static boolean exportData(String exportFileName, String TapeVeriHeader) throws IOException{
		String filename = Environment.getExternalStorageDirectory().
				getPath()+"/"+exportFileName;//obtain path to save data

		String UTSorUTX;
		// Any file name containing "UTX" gives the marker "UTX"; every other name gives "UTS".
		if (exportFileName.contains("UTX")){UTSorUTX="UTX";}else{UTSorUTX="UTS";}

		// These lists are read outside the try block, so an empty unit list throws before the file
		// is created.
		String strtempUnit=UllageReportPdf.listTempUnit.get(0);
		String strdensUnit=UllageReportPdf.listDensUnit.get(0);
		String stralfaUnit=UllageReportPdf.listAlfaUnit.get(0);
		String strdistUnit=UllageReportPdf.listDistUnit.get(0);
		String strvolUnit=UllageReportPdf.listVolUnit.get(0);
		String UllageOrInnage=UllageReportPdf.listUllInn.get(0);

		// The header carries this unit without its comma, as "ftins".
		if (strdistUnit.equals("ft,ins"))strdistUnit="ftins";

		// The header has 21 cells against 19 in each data row, so the UTS/UTX and
		// tape-verification columns get no values below them.
		String[] arrayOfData={"TankNo",
				UllageOrInnage, //= headers
				strdistUnit,
				strtempUnit,
				strdensUnit,
				"Temp of Density",
				stralfaUnit,
				strvolUnit,
				"Waterdip",
				"NettGOV",
				"VCF",
				"GSV",
				"MTVac",
				"MTAir",
				"LT",
				"BBLS",
				"Gallons",
				"Grade",
				"CargoType",
				UTSorUTX,
				TapeVeriHeader};

		//data to write will be put here
		String[] nextLine={"TankNo",
				UllageOrInnage,
				strdistUnit,
				strtempUnit,
				strdensUnit,
				"Temp of Density",
				stralfaUnit,
				strvolUnit,
				"Waterdip",
				"NettGOV",
				"VCF",
				"GSV",
				"MTVac",
				"MTAir",
				"LT",
				"BBLS",
				"Gallons",
				"Grade",
				"CargoType"};

		isMetric=UllageReportPdf.isMetric;
		if (isMetric) {
			nextLine[4] = "d15";
		} else {
			nextLine[4] = "API";
		}


		String tempVal;
		double d;
		boolean retVal=false;

		// The writer belongs to this method and is closed in the finally block; if opening it
		// fails, nothing has been written.
		Export2CSV CSVWriter = new Export2CSV(
				new FileWriter(filename));

		try {

			// Every other list read with index i needs at least len entries; a shorter list
			// throws, which ends the export and keeps the rows already written.
			long len=UllageReportPdf.listTankName.size();
			CSVWriter.writeNext(arrayOfData);

			for (int i = 0; i <= len-1; i++) {

				nextLine[0]=UllageReportPdf.listTankName.get(i);

				if (nextLine[0].equals("")) nextLine[0]="x";

				nextLine[1]=UllageReportPdf.listUllInn.get(i);
				if (nextLine[1].equals("")) nextLine[1]="x";

				tempVal=UllageReportPdf.listDistUnit.get(i);
				// The unit is checked per row here, unlike the header, which uses row 0; for
				// "Mtrs", "12,345" becomes "12.345".
				if (tempVal.equals("Mtrs")){
					nextLine[2]=UllageReportPdf.listUllage.get(i).replace(",", ".");

				}else{
					nextLine[2]=UllageReportPdf.listUllage.get(i);
				}
				if (nextLine[2].equals("")) nextLine[2]="x";

				nextLine[3]=UllageReportPdf.listTemp.get(i);
				if (nextLine[3].equals("")) nextLine[3]="x";

				try {

					// Decimal places depend on size: 0.8567 gives "0.8567", 856.72 gives "856.7",
					// 1234.56 gives "1235". Zero, null or an unparsable text such as "0,85" gives
					// "x".
					d= Double.valueOf(UllageReportPdf.listDens.get(i));
					if (d == 0.0) {
						nextLine[4]="x";
					} else if (d < 1.20) {
						nextLine[4]= String.format(Locale.US,"%1.4f",d);
					} else if (d < 1200) {
						nextLine[4]= String.format(Locale.US,"%1.1f",d);
					} else {
						nextLine[4]= String.format(Locale.US,"%1.0f",d);
					}

				} catch (Exception e) {
					nextLine[4]="x";
				}

				if (nextLine[4].equals("0")) nextLine[4]="x";

				try {
					// Two decimals, so 15 gives "15.00".
					d = Double.valueOf(UllageReportPdf.listTempOfDens.get(i));
					if (d == 0.0) {nextLine[5]="x";
					} else {nextLine[5]= String.format(Locale.US, "%1.2f", d);}
				} catch (Exception e) {nextLine[5]="x";
				}
				if (nextLine[5].equals("0")) nextLine[5]="x";

				// Nine decimals, so 0.00095 gives "0.000950000".
				try {d = Double.valueOf(UllageReportPdf.listAlfa.get(i));
					if (d == 0.0) nextLine[6]="x"; else {
						nextLine[6]= String.format(Locale.US, "%1.9f", d);}
				} catch (Exception e) {nextLine[6]="x"; }

				if (nextLine[6].equals("0"))nextLine[6]="x";

				nextLine[7]=UllageReportPdf.listGOV.get(i);
				if (nextLine[7].equals(""))nextLine[7]="x";

				nextLine[8]=UllageReportPdf.listWaterDip.get(i);
				if (nextLine[8].equals(""))nextLine[8]="x";

				nextLine[9]=UllageReportPdf.listNetObsVol.get(i);
				if (nextLine[9].equals(""))nextLine[9]="x";

				nextLine[10]=UllageReportPdf.listVCF.get(i);
				if (nextLine[10].equals(""))nextLine[10]="x";

				nextLine[11]=UllageReportPdf.listGSV.get(i);
				if (nextLine[11].equals(""))nextLine[11]="x";

				nextLine[12]=UllageReportPdf.listMTV.get(i);
				if (nextLine[12].equals(""))nextLine[12]="x";

				nextLine[13]=UllageReportPdf.listMTA.get(i);
				if (nextLine[13].equals(""))nextLine[13]="x";

				nextLine[14]=UllageReportPdf.listLT.get(i);
				if (nextLine[14].equals(""))nextLine[14]="x";

				nextLine[15]=UllageReportPdf.listBBLS.get(i);
				if (nextLine[15].equals(""))nextLine[15]="x";

				nextLine[16]=UllageReportPdf.listGAL.get(i);
				if (nextLine[16].equals(""))nextLine[16]="x";

				nextLine[17]=UllageReportPdf.listGradeName.get(i);
				if (nextLine[17].equals(""))nextLine[17]="x";

				nextLine[18]=UllageReportPdf.listCargoType.get(i);
				if (nextLine[18].equals(""))nextLine[18]="x";

				// nextLine is reused, and all 19 cells are reassigned for each row before it is
				// written.
				CSVWriter.writeNext(nextLine);

				retVal=true;

			}


		} catch (Exception sqlEx) {
			// Any exception stops the loop here, and retVal still reports whether earlier rows
			// were written.
			Log.e("exportullagereportdata", "CargoSurveyorTools", sqlEx);
		} finally {
			try {
				// Errors on close are ignored, so the result depends only on the rows written.
				CSVWriter.close();

			} catch (IOException e) {

			}

		}
		return retVal;

	}


}//end of class
