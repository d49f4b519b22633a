package com.velviria.cargosurveyortools;

import java.util.Locale;

class ASTM1980 {

	@SuppressWarnings("unused")
	static double Table54(double arg1, double arg2, String arg3, int mNumOfDecimalPlaces, double alpha) {
/*		arg1 = Density 
		arg2 = Temp (observed temperature, Celsius)
		arg3 = product type ("Crude", "Products", "Special Applic", "LubOil" or A-D)
		alpha = expansion coefficient used for "Special Applic"
*/
		double k0 = 0, k1 = 0;
		int specialTable = 0;
		double densityUsed = 0;
		double Density = arg1;
		double Temp = arg2;		
		double rhoData[] = {0, 0, 0, 0, 0, 0, 0, 0};
		double op0, op3, op4, op6;
		
		// densityUsed is always a whole multiple of 2, so the band limits 839, 787.5 and 770.5 are
		// never matched exactly.
		if (Density-RoundOffToSomething(Density,2) > 0.5) { 
			densityUsed = RoundOffToSomething(Density+0.01, 2);		
		} else { 
			densityUsed = RoundOffToSomething(Density,2);
		}
		
		// Long names map onto the letters A–D. Any other string matches no branch, leaves k0 and
		// k1 at 0 and returns exp(0) = 1.
		if (arg3.equals("Crude")) { 
			arg3 = "A";
		} else if (arg3.equals("Products")) { 
			arg3 = "B";
		} else if (arg3.equals("Special Applic")) { 
			arg3 = "C";
		} else if (arg3.equals("LubOil")) { 
			arg3 = "D";
		}

		// Crude goes through Table54Crude, which uses 0.25 °C temperature steps, not the 0.05 °C
		// steps below.
		if (arg3.equals("A")) { 
			// Crude Oils
			return Table54Crude(densityUsed, Temp, arg3, 0, alpha);
			
		} else if (arg3.equals("B")) {
			// Products
			if (densityUsed >= 839) {
				k0 =  186.9696; k1 = 0.4862;
			} else if (densityUsed < 839 && densityUsed > 787.5) {
				k0 =  594.5418;
			} else if (densityUsed <= 787.5 && densityUsed > 770.5) {
				k0 =  2680.3206; k1 = -0.00336312;
				specialTable = 1;
			} else if (densityUsed < 770.5) {
				k0 =  346.4228; k1 = 0.4388;
			}
			
		} else if (arg3.equals("C")) {  
			// Special Applic
			op0 = Temp - 15;
			op6 = -1 * alpha * op0 * (alpha * 0.8 * op0 + 1);
			// Only this branch rounds its result, to 4 decimal places.
			return RoundOff(Math.exp(op6), 4); 
			
		} else if (arg3.equals("D")) { // LubOil
			k0 =  0; k1 = 0.6278;
		}
		
		// rhoData[3] becomes k0/ρ² + k1/ρ, where ρ is densityUsed.
		rhoData[1] = k0 / densityUsed; 
		rhoData[1] = rhoData[1] / densityUsed;
		rhoData[2] = k1 / densityUsed;
		
		// In the 770.5 to 787.5 band, k1 is added as it stands, not divided by ρ.
		if (specialTable == 1) {
			rhoData[2] = k1;
		}
		
		rhoData[3] = rhoData[1] + rhoData[2];

		// Rounds the temperature to the nearest 0.05 °C, with halves going away from zero, then
		// subtracts 15. For 20.37: 20370 + 25 = 20395, which is 407 steps of 50, so 20.35 and a
		// difference of 5.35.
		op0 = Temp * 1000;
		
		op0 = op0 + (25 * MySign(op0));
		
		op4 = (int)Math.abs((op0/50));
		op4 = (op4*MySign(op0));
		op3 = op4 * 0.05 - 15;
		op0 = rhoData[3] * op3;
		
		// Both αΔt and 0.8·αΔt are rounded to 8 decimal places before use, so the result follows
		// those rounded steps.
		rhoData[4] = RoundOff(op0*100000000, 0);
		rhoData[4] = rhoData[4] / 100000000;
		
		op0 = rhoData[4]* 0.8;
		op3 = RoundOff(op0*100000000, 0);
		rhoData[5] = op3/100000000;
		
		rhoData[6] = rhoData[4]* rhoData[5];
		
		// The result is exp(−αΔt(1 + 0.8αΔt)).
		rhoData[7]= -rhoData[4] - rhoData[6];
		
		return Math.exp(rhoData[7]);
	}
	
	/**
	 * Returns −1, 0 or 1 so that negative temperatures round the same way as positive ones.
	 */
	private static int MySign(double arg1) {
		if (arg1 == 0) { return 0;
		} else { return (int)(arg1 / Math.abs(arg1));
		} 
	}
	
	
	/**
	 * Uses a closed-form coefficient per band. Temperature is rounded to 0.25 °C and density to a
	 * multiple of 2 before use. Unrecognised product types return 0.
	 */
	static double Table54Crude(double arg1, double arg2, String arg3, int mNumOfDecimalPlaces, double alpha) { 

/*	arg1
*	Full Name			: Density at 15 deg. Cel.
*	Type 				: double 
*
*	arg2
*	Full Name			: Temperature of the liquid (Centigrade)
*	Type 				: double 
*	Description 		: Observed temperature of the liquid
*
*	arg3
*	Full Name			: Product group type
*	Type 				: String 
*	Range 				: Products, Crude, Special Applic, LubOil or A-D
*	Description 		: Product type
*
*	Function Return 	: VCF 
*/
		double Density = arg1;
		double Temp = arg2;
		
		double Temperature_Actual = Temp;
		double CTL;
		double VCFexp;
		
		// 20.13 is 80.52 quarter steps, giving 81 and so 20.25.
		Temperature_Actual = RoundOffToSomething(Temperature_Actual, 0.25);
		Density = RoundDownToSomething(Density, 2);
		
		if (arg3.equals("Products")) { 
			arg3 = "B";
		} else if (arg3.equals("Crude")) { 
			arg3 = "A";
		} else if (arg3.equals("Special Applic")) { 
			arg3 = "C";
		} else if (arg3.equals("LubOil")) { 
			arg3 = "D";
		}
		
		if (arg3.equals("B")) { 
			if (Density > 835.5) {
				CTL = Math.exp((-186.9696 / Density / Density - 0.486180 / Density) * (Temperature_Actual-15) *
					 ((186.9696 / Density /Density + 0.48618 / Density)*(Temperature_Actual - 15) * 0.8 + 1)); 
			} else if (Density <= 835.5 && Density > 787.5) { 
				CTL = Math.exp(-594.5418 / Density / Density * (Temperature_Actual-15) *
					 ((594.5418 / Density /Density)*( Temperature_Actual - 15) * 0.8 + 1));
			} else if (Density <= 787.5 && Density > 770.5) { 
				CTL = Math.exp((-2680.3206 / Density / Density + 0.00336312) * (Temperature_Actual-15) *
					 ((2680.3206 / Density /Density -0.00336312) * (Temperature_Actual - 15) * 0.8 + 1));
			} else if (Density < 770.5 ) { 
				CTL = Math.exp((-346.42278 / Density / Density  - 0.43884 / Density) * (Temperature_Actual-15) *
					 ((346.42278 / Density /Density  + 0.43884 / Density ) * (Temperature_Actual - 15) * 0.8 + 1));
			} else { 
				CTL = 0;
			}
			
		} else if (arg3.equals("A")) { 
			CTL = Math.exp(-613.97226 / Density / Density * (Temperature_Actual-15) *
				 ((613.97226 / Density /Density )*( Temperature_Actual - 15) * 0.8 + 1));
			
		} else if (arg3.equals("C")) { 
			VCFexp = Temperature_Actual - 15;
			CTL = Math.exp(-1 * alpha * VCFexp * (alpha * 0.8 * VCFexp + 1));

		} else if (arg3.equals("D")) { // Lub Oil
			CTL = Math.exp(-0.6278 / Density * (Temperature_Actual-15) *
				 ((0.627800/  Density )*( Temperature_Actual - 15 ) * 0.8 + 1));

		} else {
			CTL = 0;
		}
		
		return CTL;
		
	}
	
	static double Table6(double arg1, double arg2, String arg3, int mTempScaleIndex, double alpha) {
//		arg1
//		Full Name	: API gravity at 60 deg. F
//		Type 		: double 
//		
//		arg2
//		Full Name	: Temperature of the liquid
//		Type 		: double 
//		Description : Observed temperature, Celsius when mTempScaleIndex is 0, otherwise Fahrenheit
//
//		arg3
//		Full Name	: Product group type
//		Type 		: String 
//		Range 		: Products, Crude, Special Applic, LubOil or A-D
//		Description : Product type
//
//		Function Return : VCF 
		double CTL = 0;
		double Density2; 
		double API_Actual;
		String uom = "F";

		int specialTable = 0;
		double delta = 0;
		double coefficient = 0;
		double arg2_inF;

		if (mTempScaleIndex == 0) { uom = "C"; }

		if (uom.equals("C")) { 
			arg2_inF = (9 * arg2)/5 + 32;
		} else {
			arg2_inF = arg2;
		}			

		arg2_inF = RoundOffToSomething(arg2_inF, 0.5);

		// Both the API and the temperature are rounded to 0.5 with ties to even. The API is then
		// narrowed to float, and later comparisons use that float value.
		API_Actual = (float)(RoundOffToSomething(arg1, 0.5) / 1.0);

		// 141360.198 = 141.5 × 999.012, so Density2 is the specific gravity 141.5/(API + 131.5)
		// scaled by 999.012. API 35.0 gives about 849.01.
		Density2 = (float)(141360.198 / (API_Actual + 131.5));

		if (arg3.equals("Products")) { 
			arg3 = "B";
		} else if (arg3.equals("Crude")) { 
			arg3 = "A";
		} else if (arg3.equals("Special Applic")) { 
			arg3 = "C";
		} else if (arg3.equals("LubOil")) { 
			arg3 = "D";
		}

		// These ifs run in order, and each later one overwrites delta, coefficient and specialTable.
		// The bands are: above 52; 48 to 52, where the coefficient is added undivided; 37 up to
		// 48; and below 37. Reordering them changes the band chosen.
		if (arg3.equals("B")) {
			if (API_Actual > 52) { delta = 192.4571; coefficient = 0.2438;
			} else { delta = 0; coefficient = 0; }
			
			if (API_Actual <= 52) {
				delta = 1489.067; coefficient = -0.0018684; specialTable = 1;
			} else { specialTable = 0; }
			
			if (API_Actual < 48) { 
				delta = 330.301; coefficient = 0; specialTable = 0;
			}
			if (API_Actual < 37) { 
				delta = 103.872; coefficient = 0.2701; specialTable = 0;
			}			

		} else if (arg3.equals("A")) { 
			delta = 341.0957; coefficient = 0;
		} else if (arg3.equals("D")) { 
			delta = 0; coefficient = 0.3478;
		}

		// Unknown product types reach this branch with delta and coefficient at 0, and return
		// exp(0) = 1.
		if (!arg3.equals("C")) {
			double factor;
			if (specialTable == 1) {
				factor = delta / Density2 / Density2 + coefficient;
			} else {
				factor = delta / Density2 / Density2 + coefficient / Density2;
			}

			// Rounds the Fahrenheit reading to 0.1 by adding 0.5 and truncating.
			double tempDiff = (int)(arg2_inF * 10 + 0.5) / 10.0F - 60.0F;
			// truncated to 8 decimal places in float precision
			float scaled = (float)(factor * tempDiff * 100000000) / 100000000F;
			// The (int) cast truncates 0.8 × scaled toward zero at 8 decimal places. Above about
			// 21.47 it saturates at Integer.MAX_VALUE.
			CTL = Math.exp(0.0F - scaled - (int)(scaled * 0.8 * 100000000) / 100000000F * scaled);
			
		} else if (arg3.equals("C")) {
			// The difference here is in °F, so alpha acts per °F. Table54 applies alpha per °C.
			double VCFexp = arg2_inF - 60;
			CTL = Math.exp(-1 * alpha * VCFexp * (alpha * 0.8 * VCFexp + 1));
		}
		
		return CTL;
	}

/**
 * Locale.US keeps the decimal point as '.', which Double.valueOf needs to parse the text back.
 * Formatter rounds half up.
 */
private static double RoundOff(double num, int numOfDecPlaces) {
	String frmString = "%." + numOfDecPlaces + "f";
    String strRslt = String.format(Locale.US, frmString, num);
    num = Double.valueOf(strRslt);
    return num;
	}

/**
 * Rounds first to one extra place so that the deciding digit can be read from the text. Within
 * this class it is only called with 1 decimal place, and the tie branch rebuilds the number as the
 * integer part plus one digit over 10.
 */
static double RoundUpTo(double num, int numOfDecPlaces) {
//	when the extra digit is 5, the last kept digit is raised by one after rounding
	int numofDecimal = numOfDecPlaces;
	numOfDecPlaces += 1;
	num = RoundOff(num, numOfDecPlaces);
	String frmString = "%." + numOfDecPlaces + "f";
    String strRslt = String.format(Locale.US, frmString, num);
    int indexOfDecimal = strRslt.indexOf(".");
    String decimals = strRslt.substring(indexOfDecimal + 1, strRslt.length());
    int LastDigit = Integer.valueOf(decimals.substring(decimals.length()-1, decimals.length()));
    
    if (LastDigit < 5 ) { return RoundOff(num, numofDecimal);
    } else if (LastDigit == 5) { 
    	num = RoundOff(num, numofDecimal);
    	frmString = "%." + numofDecimal + "f";
        strRslt = String.format(Locale.US, frmString, num);
        decimals = strRslt.substring(indexOfDecimal + 1, strRslt.length());
        String integerPart = strRslt.substring(0, indexOfDecimal);
        LastDigit = Integer.valueOf(decimals.substring(decimals.length()-1, decimals.length()));
        LastDigit = LastDigit + 1;
        String secondHalf = decimals.substring(0, decimals.length()-1);
        secondHalf = secondHalf + String.valueOf(LastDigit);
        num = Double.valueOf(Integer.valueOf(integerPart) + (Double.valueOf(Integer.valueOf(secondHalf)) / 10));
        return num;
    } else if (LastDigit > 5 ) { return RoundOff(num, numofDecimal);
    }
    return num;
	}

/**
 * Linear interpolation. Delta is the Table11 change across one 0.1 API step, scaled by (arg1 −
 * LowerApi) × 10, which is the fraction of that step.
 */
static double table11Factor (double arg1) { 
	double Delta, LowerApi, HigherApi;
	
	LowerApi = Math.floor(arg1 * 10) / 10;
	HigherApi = LowerApi + 0.1;
	
	Delta = Table11(HigherApi) - Table11(LowerApi);
	Delta = Delta * (arg1 - LowerApi);
	Delta = Delta * 10;
	return Table11(LowerApi) + Delta;
	}

 /**
  * 141.5/(API + 131.5) is the specific gravity. API 35.0 gives 0.84985 × 0.156346 − 0.00019086,
  * about 0.13268.
  */
 private static double Table11(double Api) { 
	 return ( 141.5 /(RoundUpTo(Api,1) + 131.5) * 0.156346 - 0.00019086);
 	}

/**
 * Rounds to the nearest multiple of step, with exact ties going to the even multiple, and
 * keeps the sign of value. With step 0.5: 60.25 is 120.5 steps, giving 120 and so 60.0,
 * while 60.75 is 121.5 steps, giving 122 and so 61.0. A NaN input fails every comparison and
 * yields 0.
 */
private static double RoundOffToSomething(double value, double step) {
	 double scaled;
	 double rounded;
	 
	 scaled = Math.abs(value)/step;
	 rounded = (Math.abs(scaled - RoundOff(scaled, 0)));
	 
	 if (rounded > 0.5) {
		 	rounded = RoundOff(scaled + 0.5, 0);
	 	} else if (rounded < 0.5) {
		 	rounded = RoundOff(scaled, 0);
	 	} else if (rounded == 0.5) {
		 		double half = RoundOff(scaled, 0)/2;
	 		if ((int)half != half) { 
	 			rounded = RoundOff(scaled - 1.0, 0);
	 		} else if ((int)half == half){
				rounded = RoundOff(scaled, 0);
	 		}
  		} else {
  			rounded = 0;
  		}

	 if (value < 0) {
		 scaled = rounded * (step * -1);
	 	} else {
		 scaled = rounded * (step);
	 	}
	 
	return scaled; 
	}

/**
 * Like RoundOffToSomething, but an exact tie goes to the smaller magnitude. With step 2: 851 is
 * 425.5 steps, giving 425 and so 850; 853 is 426.5 steps, giving 426 and so 852.
 */
static double RoundDownToSomething(double value, double step) {
	 double scaled;
	 double rounded;
	 
	 scaled = Math.abs(value)/step;
	 rounded = (Math.abs(scaled - RoundOff(scaled, 0)));
	 
	 if (rounded > 0.5) {
		 	rounded = RoundOff(scaled + 0.5, 0);
	 	} else if (rounded < 0.5) {
		 	rounded = RoundOff(scaled, 0);
	 	} else if (rounded == 0.5) {
	 		rounded = RoundOff(scaled - 0.5, 0);
  		} else {
  			rounded = 0;
  		}

	 if (value < 0) {
		 scaled = rounded * (step * -1);
	 	} else {
		 scaled = rounded * (step);
	 	}
	 
	return scaled; 

	}

}
