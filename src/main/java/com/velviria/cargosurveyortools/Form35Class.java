/*
 * Declares only package-private String fields and no methods, so other classes in the package fill
 * and read its values directly. Each instance has its own copy of the instance fields. The static
 * fields at the end hold a single value shared by every instance and all callers.
 */
package com.velviria.cargosurveyortools;

public class Form35Class {

	String tkTemp1,tkTemp2,tkTemp3,tankUllage,waterDip,dEnsity,alphaUnit,avTemp,consumptionAnchor;

	String lastPort,consumptionPort,consumptionSea,densUnit,volUnit,distUnit,tempUnit,vCF,tankLabel,cargoName;
	String fixedAlpha,gSV,mTVac,mTAir,lTons,gallons,bBls,tempOfDensity,gOV,CargoType,ullInnage,B4OrAfter;
	String gRADE,numberOfTanks,tankNo,dateSailed,robFOOnSailing,robDOOnSailing,shipName,portName,dateString;	
	String idString,timeString,f35Filename,tonnesUnit;
	
	static String CargoNametxt,TerminalNametxt;
	static String Bblsbl2txt,Bblsbltxt,Gallonsbl2txt,Gallonsbltxt,LTonsbl2txt,LTonsbltxt,MTAbl2txt,MTAbltxt,MTVbl2txt,MTVbltxt;
	static String Liters15bl2txt,Liters15bltxt,Liters60bl2txt,Liters60bltxt;
	static String VEFThisShip,VEFOtherShip;
}
