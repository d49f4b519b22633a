/*
 * Writes the VEF report held in VEFReportPdf to a CSV file in the external storage root: a 14-name
 * header, then one row per entry of listvoyageNumber. Columns 0 to 7 come from per-voyage lists.
 * Columns 8 to 13 repeat the same report-wide fields on every row. If there are no voyage entries,
 * an empty file is left behind and false is returned; otherwise the result is true once a row has
 * been written.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

public class ExportVEFReportData{

	/**
	 * Only opening the FileWriter can throw to the caller; exceptions inside the loop are logged.
	 */
	public static boolean exportData(String exportFileName) throws IOException{
		String filename = Environment.getExternalStorageDirectory().
				getPath()+"/"+exportFileName;//obtain path to save data

		// The array first serves as the header row and is then overwritten, cell by cell, as the
		// buffer for each data row.
		String[] arrayOfData={"seqNumber",
				"voyageNumber",
				"cargoName",
				"terminalPort",
				"voyageDate",
				"vesselTCV",

				"obqROB",
				"outturnOrBLTCV",
				"qtyUnit",
				"vesselName",
				"portNow",
				"currentCargo",
				"currentDate",
				"cargoOps"};


		boolean retVal=false;

		Export2CSV CSVWriter = new Export2CSV(
				new FileWriter(filename));

		try {

			long len=VEFReportPdf.listvoyageNumber.size();

			// Returning from inside the try still runs the finally block, so the writer is closed
			// and the file stays empty.
			if (len==0) return false;

			CSVWriter.writeNext(arrayOfData);

			for (int i = 0; i <= len-1; i++) {

				// seqNames needs as many entries as listvoyageNumber, and an empty sequence name
				// is written as is.
				arrayOfData[0]=VEFReportPdf.seqNames.get(i);

				arrayOfData[1]=VEFReportPdf.listvoyageNumber.get(i);
				if (arrayOfData[1].equals("")) 	arrayOfData[1]="x";

				arrayOfData[2]=VEFReportPdf.listcargoName.get(i);
				if (arrayOfData[2].equals(""))	arrayOfData[2]="x";

				arrayOfData[3]=VEFReportPdf.listterminalPort.get(i);
				if (arrayOfData[3].equals("")) 	arrayOfData[3]="x";

				// From this column on, only "0" becomes "x", so an empty date or volume is written
				// as an empty cell.
				arrayOfData[4]=VEFReportPdf.listvoyageDate.get(i);
				if (arrayOfData[4].equals("0")) arrayOfData[4]="x";

				arrayOfData[5]=VEFReportPdf.listvesselTCV.get(i);
				if (arrayOfData[5].equals("0"))	arrayOfData[5]="x";

				arrayOfData[6]=VEFReportPdf.listobqROB.get(i);
				if (arrayOfData[6].equals("0"))	arrayOfData[6]="x";

				arrayOfData[7]=VEFReportPdf.listoutturnOrBLTCV.get(i);
				if (arrayOfData[7].equals("0")) arrayOfData[7]="x";

				arrayOfData[8]=VEFReportPdf.vefUnitVEF;
				// An unset unit of "0" falls back to "Bbls" instead of "x".
				if (arrayOfData[8].equals("0")) arrayOfData[8]="Bbls";

				arrayOfData[9]=VEFReportPdf.shipNameVEF;
				if (arrayOfData[9].equals("0")) arrayOfData[9]="x";

				arrayOfData[10]=VEFReportPdf.portNameVEF;
				if (arrayOfData[10].equals("0")) arrayOfData[10]="x";

				arrayOfData[11]=VEFReportPdf.cargoNameVEF;
				if (arrayOfData[11].equals("0")) arrayOfData[11]="x";

				arrayOfData[12]=VEFReportPdf.dateVEF;
				if (arrayOfData[12].equals("0")) arrayOfData[12]="x";

				arrayOfData[13]=VEFReportPdf.isLoadingOPSVEF;
				if (arrayOfData[13].equals("0")) arrayOfData[13]="x";


				CSVWriter.writeNext(arrayOfData);
				retVal=true;

			}


		} catch (Exception sqlEx) {
			// Rows written before the exception stay in the file, and retVal reflects them.
			Log.e("exportefreportdata", "Cargosurveyor Tools", sqlEx);
		} finally {
			try {
				CSVWriter.close();

			} catch (IOException e) {

			}

		}
		return retVal;

	}


}//end of class
