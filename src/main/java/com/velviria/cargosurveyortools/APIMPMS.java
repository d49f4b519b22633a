/*
 * Computes volume correction factors for petroleum liquids in the manner of API MPMS 11.1 and
 * returns each as {VCF, Fp}. Table54 takes a density at a base temperature (15 °C, 20 °C or 60 °F,
 * chosen by the density unit) and returns the factor from the observed temperature and pressure to
 * that base. Table6 returns the factor relative to 60 °F; for 15 °C or 20 °C densities it first
 * calls Table54 with an observed temperature of 60 °F to get the 60 °F density. Both methods turn
 * unit and table strings into working values, pick K0/K1/K2 per table, derive an expansion
 * coefficient and multiply a temperature term by the pressure term 1/(1 − 0.00001·Fp·Pe). Almost
 * every intermediate passes through Round to 12 decimals, so results depend on that rounding.
 */
package com.velviria.cargosurveyortools;

import java.util.Locale;

// Volume correction factors after API MPMS 11.1.
// Both tables return {VCF, Fp} or {-1.0, -1.0} when an input is out of range.

class APIMPMS {

    /**
     * Returns the factor from observed conditions to the base temperature, or {-1.0, -1.0} when
     * pressure handling, density, temperature or table rule out a result. When the stored base
     * density converted to 60 °F barely differs from itself, it computes directly. Otherwise it
     * first iterates the 60 °F density from the base density.
     */
    static double[] Table54(double Density, double Temperature, double Pressure, String DensityUnit, String TemperatureUnit, String PressureUnit, String Table, String SpecialAlpha) {

        // An empty coefficient becomes "0" so the Double.valueOf calls for table C do not throw,
        // and table C then gets zero expansion.
        if (SpecialAlpha.equals("")) SpecialAlpha = "0";

        // Strings not in this switch are kept, so "A" to "D" work directly; any other name leaves
        // the ranges and coefficients at zero and ends in {-1.0, -1.0}.
        switch (Table) {
            case "Crude":
                Table = "A";
                break;
            case "Products":
                Table = "B";
                break;
            case "Special Applic":
                Table = "C";
                break;
            case "LubOil":
                Table = "D";
                break;
        }

        // Pressure => Pe [psi]
        double Pe;
        // An unknown unit gives Pe 0, so CPL becomes 1. Example: 100 kPa / 6.894757 ≈ 14.5038 psi,
        // and 1 Bar / 0.06894757 gives the same psi.
        switch (PressureUnit) {
            case "psi Applic":
                Pe = Pressure;
                break;
            case "kPa":
                Pe = Round(Pressure / 6.894757, 12);
                break;
            case "Bar":
                Pe = Round(Pressure / 0.06894757, 12);
                break;
            default:
                Pe = 0.0;
        }
        // Out-of-range pressure is clamped to 0–1500 psi here, while Table6 rejects it.
        if (Pe < 0.0) {Pe = 0.0;}
        else if (Pe > 1500.0) {Pe = 1500.0;}

        // Density => [kg/m3]
        double Tbase = 0.0, Tbasef = 0.0;
        // API gravity to kg/m3 at 15 °C: API 30 gives 141360.764 / 161.5 ≈ 875.30.
        if (DensityUnit.equals("API")) {
            Tbase = 15.0;
            Density = Round(141360.764 / (Density + 131.5), 12);
            Tbasef = 59.0;}
        // Base is 60 °F, about 15.5556 °C. Values under 1.2 count as relative density (0.85 ×
        // 999.016 = 849.1636), values over 100 are scaled by 0.999016, and values from 1.2 to 100
        // are kept as they are.
        if (DensityUnit.equals("reldens")) {
            Tbasef = 60.0;
            Tbase = Round(5.0 / 9.0 * (Tbasef - 32.0), 12);
            if (Density < 1.2)
                Density = Round(Density * 999.016, 12);
            else if (Density > 100.0)
                Density = Round(Density * 0.999016, 12);}
        // Values under 1 are taken as g/ml (0.85 → 850), and values over 2000 are divided by 10
        // (8500 → 850).
        if (DensityUnit.equals("d15")) {
            Tbasef = 59.0;
            Tbase = 15.0;
            if (Density < 1.0)
                Density *= 1000.0;
            else if (Density > 2000.0)
                Density /= 10.0;
        }
        if (DensityUnit.equals("dens20")) {
            Tbasef = 68.0;
            Tbase = 20.0;
            if (Density < 1.0)
                Density *= 1000.0;
            else if (Density > 2000.0)
                Density /= 10.0;
        }

        // d15min and d15max bound the accepted density per table; d15lim is the lowest density
        // used in the coefficient formulas.
        double d15min = 0.0, d15max = 0.0, d15lim = 0.0;
        if (Table.equals("A")) {d15min = 470.5; d15max = 1201.8; d15lim = 610.6;}
        if ((Table.equals("B")) || (Table.equals("C"))) {d15min = 470.4; d15max = 1209.5; d15lim = 610.6;}
        if (Table.equals("D")) {d15min = 714.3; d15max = 1208.3; d15lim = 800.9;}

        // d15r is clamped to [d15lim, 1163.5] for the coefficient math, but the range test below
        // uses the unclamped Density and is skipped for table C.
        double d15r = Round(Density, 12);
        if (d15r < d15lim) d15r = d15lim;
        if (d15r > 1163.5) d15r = 1163.5;
        if (!(Density < d15min || Density > d15max) || (Table.equals("C"))) {

            // Temperature => Tf [°F]
            double Tc = 0.0, Tf = 0.0;
            // With any other unit string, Tc and Tf both stay 0.
            if (TemperatureUnit.equals("deg F")) {
                Tc = Round((Temperature - 32.0) / 1.8, 12);
                Tf = Temperature;
            }
            if (TemperatureUnit.equals("deg C")) {
                Tf = Round(9.0 / 5.0 * Temperature + 32.0, 12);
                Tc = Temperature;
            }
            // Accepts −58 to 302 °F, that is −50 to 150 °C.
            if ((Tf < -58.0) || (Tf > 302.0)) return new double[] {-1.0, -1.0};

            // Calculate K0, K1, K2
            double K0, K1, K2;
            // Table B picks its band by the unclamped Density: 850 > 838.3126 gives K0 = 103.872
            // and K1 = 0.2701. Table B at or below 610.5999 gets all zeros.
            if (Table.equals("A")) {
                K0 = 341.0957;
                K1 = 0.0;
                K2 = 0.0;
            } else if (Table.equals("B")) {
                if (Density > 838.3126) {
                    K0 = 103.872;
                    K1 = 0.2701;
                    K2 = 0.0;
                } else if (Density > 787.5194) {
                    K0 = 330.301;
                    K1 = 0;
                    K2 = 0;
                } else if (Density > 770.3519) {
                    K0 = 1489.067;
                    K1 = 0;
                    K2 = -0.0018684;
                } else if (Density > 610.5999) {
                    K0 = 192.4571;
                    K1 = 0.2438;
                    K2 = 0.0;
                } else {
                    K0 = 0.0;
                    K1 = 0.0;
                    K2 = 0.0;
                }
            } else if (Table.equals("D")) {
                K0 = 0.0;
                K1 = 0.34878;
                K2 = 0.0;
            } else {
                K0 = 0.0;
                K1 = 0.0;
                K2 = 0.0;
            }
            // All-zero coefficients mean no band applies, so the result is rejected; table C goes
            // on with its supplied coefficient instead.
            if ((K0 == 0.0) && (K1 == 0.0) && (K2 == 0.0) && !(Table.equals("C")))
                return new double[] {-1.0, -1.0};

            // Base temperature converted to IPTS-68 [°F]
            double Tbaser = Tbase / 630.0;
            // Tbase is scaled by 630 to feed the Horner polynomial below.
            double Ttx = Round(Tbaser, 12);
            // The polynomial correction in Ttx is subtracted from the °C value, then converted to
            // °F. For 15 °C the correction is about −0.00368, giving about 15.00368 °C or 59.0066
            // °F.
            double Tbase68 = Round(Round(Tbase - Round(Ttx * (-0.148759 + (-0.267408 + (1.08076
                    + (1.269056 + (-4.089591 + (-1.871251 + (7.438081 + -3.536296 * Ttx) * Ttx) * Ttx) * Ttx) * Ttx)
                    * Ttx) * Ttx), 12), 12) * 1.8 + 32.0, 12);

            // Thermal expansion coefficient at 60 °F
            double d15b, Alpha60;
            // The density is shifted by a factor built from Ttk and Ttr, and Alpha60 = K0/ρ² +
            // K1/ρ + K2 is taken at that shifted density. For table A near 875 kg/m3 this is about
            // 341.0957/875² ≈ 0.000446 per °F.
            if (!Table.equals("C")) {
                double Ttk = Round(0.006874897735 * ((K0 / d15r + K1) * (1.0 / d15r) + K2), 12);
                double Ttr = Round((K0 * 2.0 + K1 * d15r) / (K0 + (K1 + K2 * d15r) * d15r), 12);
                d15b = Round(d15r
                        * ((Math.exp((Ttk * 0.8 + 1.0) * Ttk) - 1.0) / (Ttk * (Ttk * 1.6 + 1.0) * Ttr + 1.0) + 1.0),
                        12);
                Alpha60 = Round((K0 / d15b + K1) * (1.0 / d15b) + K2, 12);
            } else {
                d15b = 0.0;
                Alpha60 = 0.0;
            }
            // Temperature difference to the 60.0068749 °F reference; with the 15 °C base it is
            // about −1.0003.
            double dT = Tbase68 - 60.0068749;
            double dTr = Round(dT, 12);
            if (Table.equals("C")) {
                // Table C uses the supplied coefficient; text that is not a number makes
                // Double.valueOf throw NumberFormatException.
                Alpha60 = Double.valueOf(SpecialAlpha);
            }

            // CTL at base temperature
            double Ctl = Round(Math.exp(-Alpha60 * dTr * (Alpha60 * 0.8 * (dTr + 0.01374979547) + 1.0)), 12);

            // d15c is d15r scaled by the base-temperature term, meaning the 60 °F density if d15r
            // were already that.
            double d15c = Round(d15r * Ctl, 12);

            // This holds when Ctl is 1 within rounding, for example when Alpha60 is 0 or dT is
            // near zero, so no iteration is needed.
            if (Math.abs(Round(d15r - d15c, 12)) < 0.000001) {

                // Observed temperature converted to IPTS-68 [°F]
                double Tcx = Round(Tc / 630.0, 12);
                // Same ITS-90 to IPTS-68 °F conversion as for the base, now applied to the
                // observed °C temperature.
                double Tf68 = Round(Round(Tc - Round(Tcx * (-0.148759 + (-0.267408 + (1.08076 + (1.269056
                        + (-4.089591 + (-1.871251 + (7.438081 + -3.536296 * Tcx) * Tcx) * Tcx) * Tcx) * Tcx) * Tcx)
                        * Tcx), 12), 12) * 1.8 + 32.0, 12);
                // Alpha60 is recomputed from d15c so the observed term uses the density at 60 °F.
                if (!Table.equals("C")) {
                    double Ttk = Round(((K0 / d15c + K1) * (1.0 / d15c) + K2) * 0.006874897735, 12);
                    double Ttr = Round((K0 * 2.0 + K1 * d15c) / (K0 + (K1 + K2 * d15c) * d15c), 12);
                    d15b = Round(d15c * ((Math.exp((Ttk * 0.8 + 1.0) * Ttk) - 1.0)
                            / (Ttk * (Ttk * 1.6 + 1.0) * Ttr + 1.0) + 1.0), 12);
                    Alpha60 = Round((K0 / d15b + K1) * (1.0 / d15b) + K2, 12);
                }
                double dTf = Round(Tf68 - 60.0068749, 12);
                if (Table.equals("C")) {
                    Alpha60 = Double.valueOf(SpecialAlpha);
                }
                // Temperature term from the 60 °F reference to the observed temperature.
                double CtlObs = Round(Math.exp(-Alpha60 * dTf * (Alpha60 * 0.8 * (dTf + 0.01374979547) + 1.0)), 12);

                // Compressibility factor Fp and CPL
                double Fp1 = 0.00013427 * Tf68 + -1.9947;
                // Fp = exp(−1.9947 + 0.00013427·T + (793920 + 2326·T)/ρ²), with T the observed
                // IPTS-68 °F value; it is returned as the second element.
                double Fp2 = Tf68 * 2326.0 + 793920.0;
                double Fp = Round(Math.exp(Fp1 + Fp2 / (d15b * d15b)), 12);
                if (Table.equals("C")) {
                    // Table C left d15b at 0, so it uses d15c instead.
                    Fp = Round(Math.exp(Fp1 + Fp2 / (d15c * d15c)), 12);
                }
                // With Pe 0 this is 1; larger Fp or pressure raises it above 1.
                double Cpl = Round(1.0 / (1.0 - 0.00001 * Fp * Pe), 12);

                // The base temperature is converted again, giving the same value as Tbase68.
                double Ttx2 = Round(Tbaser, 12);
                double Tbase68b = Round(Round(Tbase - Round(Ttx2 * (-0.148759 + (-0.267408 + (1.08076 + (1.269056
                        + (-4.089591 + (-1.871251 + (7.438081 + -3.536296 * Ttx2) * Ttx2) * Ttx2) * Ttx2) * Ttx2) * Ttx2)
                        * Ttx2), 12), 12) * 1.8 + 32.0, 12);
                if (!Table.equals("C")) {
                    double Ttk = Round(0.006874897735 * ((K0 / d15c + K1) * (1.0 / d15c) + K2), 12);
                    double Ttr = Round((2.0 * K0 + K1 * d15c) / (K0 + (K1 + K2 * d15c) * d15c), 12);
                    double d15d = Round(d15c * ((Math.exp((Ttk * 0.8 + 1.0) * Ttk) - 1.0)
                            / (Ttk * (1.6 * Ttk + 1.0) * Ttr + 1.0) + 1.0), 12);
                    Alpha60 = Round((K0 / d15d + K1) * (1.0 / d15d) + K2, 12);
                }
                if (Table.equals("C")) {
                    Alpha60 = Double.valueOf(SpecialAlpha);
                }
                double dTb = Round(Tbase68b - 60.0068749, 12);

                // VCF = CtlObs / Ctl(base) × Cpl. When the observed temperature equals the base,
                // the ratio is 1 and only Cpl remains.
                return new double[] {Round(Round(CtlObs
                        / Math.exp(-Alpha60 * dTb * (Alpha60 * 0.8 * (dTb + 0.01374979547) + 1.0)), 12) * Cpl, 12), Fp};

            } else {

                // Iterate the density at base conditions

                double alpha = 0.0;

                // alpha is a damping weight for the correction step, chosen per table and, for B,
                // per density band.
                if (Table.equals("A")) alpha = 2.0;
                if (Table.equals("C")) alpha = 0.0;
                if (Table.equals("D")) alpha = 1.0;
                if (Table.equals("B")) {
                    if (Density > 838.3126) {
                        alpha = 1.3;
                    } else if (Density > 787.5194) {
                        alpha = 2.0;
                    } else if (Density > 770.3519) {
                        alpha = 8.5;
                    } else if (Density > 610.5999) {
                        alpha = 1.5;
                    }
                }

                // dif1 is in °F: 59 − 60 = −1 for a 15 °C base and 8 for 20 °C.
                double dif1 = Tbasef - 60.0;
                double dif1r = Round(dif1, 12);
                double alphai = Round(alpha * Alpha60 * dif1r * (Alpha60 * 1.6 * dif1r + 1.0), 12);
                // Density / Ctl estimates the 60 °F density. The first correction is its
                // difference from d15r, damped by 1 + alphai.
                double deltai = Round(Round(Density / Ctl - d15r, 12) / (alphai + 1.0), 12);
                double deltaai = Round(d15r + deltai, 12);
                if (deltaai < d15lim) deltaai = d15lim;
                double deltaai1;
                if (deltaai > 1163.5) deltaai1 = 1163.5; else deltaai1 = deltaai;

                // j starts at 1 and is raised before each pass, so the loop runs at most 15 times.
                // If it has not converged by then, the last estimate is used without signalling.
                double j = 1.0;

                while ((Math.abs(deltai) > 0.000001) && (j < 16.0)) {

                    j += 1.0;
                    if (!Table.equals("C")) {
                        double Ttk = Round(0.006874897735 * ((K0 / deltaai1 + K1) * (1.0 / deltaai1) + K2), 12);
                        double Ttr = Round((K0 * 2.0 + K1 * deltaai1) / (K0 + (K1 + K2 * deltaai1) * deltaai1), 12);
                        d15b = Round(((Math.exp((Ttk * 0.8 + 1.0) * Ttk) - 1.0) / (Ttk * (Ttk * 1.6 + 1.0) * Ttr + 1.0)
                                + 1.0) * deltaai1, 12);
                        Alpha60 = Round((K0 / d15b + K1) * (1.0 / d15b) + K2, 12);
                    }
                    // dT stays fixed from the base temperature; only Alpha60 changes as the
                    // density estimate moves.
                    double dif = Round(dT, 12);
                    if (Table.equals("C")) {
                        Alpha60 = Double.valueOf(SpecialAlpha);
                    }
                    double Ctli = Round(Math.exp(-Alpha60 * dif * (Alpha60 * 0.8 * (dif + 0.01374979547) + 1.0)), 12);
                    double dif2 = Round(dif1, 12);
                    alphai = Round(alpha * Alpha60 * dif2 * (Alpha60 * 1.6 * dif2 + 1.0), 12);
                    // Newton-style update: the gap between Density/Ctli and the current estimate,
                    // divided by 1 + alphai.
                    deltai = Round(Round(Density / Ctli - deltaai1, 12) / (alphai + 1.0), 12);
                    deltaai1 = Round(deltaai1 + deltai, 12);
                    // The estimate is kept within [d15lim, 1163.5] on every pass, just like d15r.
                    if (deltaai1 < d15lim) deltaai1 = d15lim;
                    if (deltaai1 > 1163.5) deltaai1 = 1163.5;

                }

                // Observed temperature converted to IPTS-68 [°F]
                double Tcx = Round(Tc / 630.0, 12);
                double Tf68 = Round(Round(Tc - Round(Tcx * (-0.148759 + (-0.267408 + (1.08076
                        + (1.269056 + (-4.089591 + (-1.871251 + (7.438081 + -3.536296 * Tcx) * Tcx) * Tcx) * Tcx) * Tcx)
                        * Tcx) * Tcx), 12), 12) * 1.8 + 32.0, 12);
                // The converged 60 °F density deltaai1 replaces d15c in the same steps as the
                // direct branch.
                if (!Table.equals("C")) {
                    double Ttk = Round(((K0 / deltaai1 + K1) * (1.0 / deltaai1) + K2) * 0.006874897735, 12);
                    double Ttr = Round((K0 * 2.0 + K1 * deltaai1) / (K0 + (K1 + K2 * deltaai1) * deltaai1), 12);
                    d15b = Round(((Math.exp((Ttk * 0.8 + 1.0) * Ttk) - 1.0) / (Ttk * (Ttk * 1.6 + 1.0) * Ttr + 1.0) + 1.0)
                            * deltaai1, 12);
                    Alpha60 = Round((K0 / d15b + K1) * (1.0 / d15b) + K2, 12);
                }
                double dTf = Round(Tf68 - 60.0068749, 12);
                if (Table.equals("C")) {
                    Alpha60 = Double.valueOf(SpecialAlpha);
                }
                double CtlObs = Round(Math.exp(-Alpha60 * dTf * (Alpha60 * 0.8 * (dTf + 0.01374979547) + 1.0)), 12);

                // Compressibility factor Fp and CPL
                double Fp1 = 0.00013427 * Tf68 + -1.9947;
                double Fp2 = Tf68 * 2326.0 + 793920.0;
                double Fp = Round(Math.exp(Fp2 / (d15b * d15b) + Fp1), 12);
                if (Table.equals("C")) {
                    // Table C uses the iterated density, since d15b was never set for it.
                    Fp = Round(Math.exp(Fp1 + Fp2 / (deltaai1 * deltaai1)), 12);
                }

                double Cpl = Round(1.0 / (1.0 - 0.00001 * Fp * Pe), 12);

                double Ttx2 = Round(Tbaser, 12);
                double Tbase68b = Round(Round(Tbase - Round(Ttx2 * (-0.148759 + (-0.267408 + (1.08076
                        + (1.269056 + (-4.089591 + (-1.871251 + (7.438081 + -3.536296 * Ttx2) * Ttx2) * Ttx2) * Ttx2) * Ttx2)
                        * Ttx2) * Ttx2), 12), 12) * 1.8 + 32.0, 12);
                if (!Table.equals("C")) {
                    double Ttk = Round(0.006874897735 * ((K0 / deltaai1 + K1) * (1.0 / deltaai1) + K2), 12);
                    double Ttr = Round((2.0 * K0 + K1 * deltaai1) / (K0 + (K1 + K2 * deltaai1) * deltaai1), 12);
                    double d15d = Round(deltaai1
                            * ((Math.exp((Ttk * 0.8 + 1.0) * Ttk) - 1.0) / (Ttk * (1.6 * Ttk + 1.0) * Ttr + 1.0) + 1.0),
                            12);
                    Alpha60 = Round((K0 / d15d + K1) * (1.0 / d15d) + K2, 12);
                }
                double dTb = Round(Tbase68b - 60.0068749, 12);
                if (Table.equals("C")) {
                    Alpha60 = Double.valueOf(SpecialAlpha);
                }

                // Same combination as the direct branch: observed term over base term, times Cpl.
                return new double[] {Round(Round(CtlObs
                        / Math.exp(-Alpha60 * dTb * (Alpha60 * 0.8 * (dTb + 0.01374979547) + 1.0)), 12) * Cpl, 12), Fp};

            }

        } else return new double[] {-1.0, -1.0};

    }

    /**
     * Returns the factor from observed conditions to 60 °F as {Ctl·Cpl, Fp}, or {-1.0, -1.0} when
     * inputs are out of range. It needs no iteration because the density is at, or is first
     * converted to, 60 °F.
     */
    static double[] Table6(double Density, double Temperature, double Pressure, String DensityUnit, String TemperatureUnit, String PressureUnit, String Table, String SpecialAlpha) {

        if (SpecialAlpha.equals("")) SpecialAlpha = "0";

        switch (Table) {
            case "Crude":
                Table = "A";
                break;
            case "Products":
                Table = "B";
                break;
            case "Special Applic":
                Table = "C";
                break;
            case "LubOil":
                Table = "D";
                break;
        }

        // Pressure => Pe [psi]
        double Pe;
        switch (PressureUnit) {
            case "psi Applic":
                Pe = Pressure;
                break;
            case "kPa":
                Pe = Round(Pressure / 6.894757, 12);
                break;
            case "Bar":
                Pe = Round(Pressure / 0.06894757, 12);
                break;
            default:
                Pe = 0.0;
        }
        // Unlike Table54, pressure outside 0–1500 psi is rejected instead of clamped.
        if (Pe < 0.0) {
            return new double[] {-1.0, -1.0};
        }
        if (Pe > 1500.0) {
            return new double[] {-1.0, -1.0};
        }

        // Density => [kg/m3]
        if (DensityUnit.equals("API")) {
            // API limits depend on the table: −10 to 100 for A and B, −10 to 45 for D. Table C
            // needs a coefficient other than the text "0", so an empty one is also refused.
            if (Table.equals("A")) {
                if ((Density < -10.0) || (Density > 100.0)) {
                    return new double[]{-1.0, -1.0};
                }
            }
            if (Table.equals("B")) {
                if ((Density < -10.0) || (Density > 100.0)) {
                    return new double[]{-1.0, -1.0};
                }
            }
            if (Table.equals("C")) {
                if (SpecialAlpha.equals("0")) {
                    return new double[] {-1.0, -1.0};
                }
            }
            if (Table.equals("D")) {
                if ((Density < -10.0) || (Density > 45.0)) {
                    return new double[]{-1.0, -1.0};
                }
            }
            // Same API-to-kg/m3 formula as Table54, here taken as the 60 °F density.
            Density = Round(141360.764 / (Density + 131.5), 12);
        } else if (DensityUnit.equals("Rel dens")) {
            // This method matches "Rel dens", while Table54 matches "reldens". It scales the same
            // way as Table54 and adds no temperature conversion.
            if (Density < 1.2) {
                Density = Round(999.016 * Density, 12);
            } else if (Density > 100.0) {
                Density = Round(0.999016 * Density, 12);
            }
        } else if (DensityUnit.equals("d15")) {
            // The 60 °F observed temperature given to Table54, so its result maps the base density
            // to 60 °F.
            double Temperature1 = Round(15.555555555555555, 12); // 60 °F in °C
            if (Density < 1.0) {
                Density = Density * 1000.0;
            } else if (Density > 2000.0) {
                Density = Density / 10.0;
            }
            // With pressure 0, Table54 returns a pure temperature factor, and base density × VCF
            // is the 60 °F density. A {-1.0, -1.0} result makes Density negative, which the range
            // test then rejects except for table C.
            Density = Round(Density * Table54(Density, Temperature1, 0.0, "d15", "deg C", PressureUnit, Table, SpecialAlpha)[0], 12);
        } else if (DensityUnit.equals("dens20")) {
            double Temperature1 = Round(15.555555555555555, 12); // 60 °F in °C
            if (Density < 1.0) {
                Density = Density * 1000.0;
            } else if (Density > 2000.0) {
                Density = Density / 10.0;
            }
            Density = Round(Density * Table54(Density, Temperature1, 0.0, "dens20", "deg C", PressureUnit, Table, SpecialAlpha)[0], 12);
        }
        // d15r is the density clamped to [d15lim, 1163.5] for the coefficient math, while range
        // and band checks use the unclamped Density.
        double d15r = Round(Density, 12);

        double d15min = 0.0, d15max = 0.0, d15lim = 0.0;
        if (Table.equals("A")) {d15min = 470.5; d15max = 1201.8; d15lim = 610.6;}
        if ((Table.equals("B")) || (Table.equals("C"))) {d15min = 470.4; d15max = 1209.5; d15lim = 610.6;}
        if (Table.equals("D")) {d15min = 714.3; d15max = 1208.3; d15lim = 800.9;}
        if (d15r < d15lim) d15r = d15lim;
        if (d15r > 1163.5) d15r = 1163.5;

        // Table C skips the density range limits.
        if (((Density < d15min) || (Density > d15max)) && !(Table.equals("C"))) {
            return new double[]{-1.0, -1.0};
        }

        // Temperature => Tf [°F]
        double Tc = 0.0, Tf = 0.0;
        if (TemperatureUnit.equals("deg F")) {
            Tc = Round((Temperature - 32.0) / 1.8, 12);
            Tf = Temperature;
        }
        if (TemperatureUnit.equals("deg C")) {
            Tf = Round(9.0 / 5.0 * Temperature + 32.0, 12);
            Tc = Temperature;
        }
        if ((Tf < -58.0) || (Tf > 302.0)) return new double[] {-1.0, -1.0};

        // Calculate K0, K1, K2
        double K0, K1, K2;
        if (Table.equals("A")) {
            K0 = 341.0957;
            K1 = 0.0;
            K2 = 0.0;
        } else if (Table.equals("B")) {
            if (Density > 838.3126) {
                K0 = 103.872;
                K1 = 0.2701;
                K2 = 0.0;
            } else if (Density > 787.5194) {
                K0 = 330.301;
                K1 = 0;
                K2 = 0;
            } else if (Density > 770.3519) {
                K0 = 1489.067;
                K1 = 0;
                K2 = -0.0018684;
            } else if (Density > 610.5999) {
                K0 = 192.4571;
                K1 = 0.2438;
                K2 = 0.0;
            } else {
                K0 = 0.0;
                K1 = 0.0;
                K2 = 0.0;
            }
        } else if (Table.equals("D")) {
            K0 = 0.0;
            K1 = 0.34878;
            K2 = 0.0;
        } else {
            K0 = 0.0;
            K1 = 0.0;
            K2 = 0.0;
        }
        if ((K0 == 0.0) && (K1 == 0.0) && (K2 == 0.0) && !(Table.equals("C"))) // Special Applications use the given coefficient instead
            return new double[]{-1.0, -1.0};

        // Observed temperature converted to IPTS-68 [°F]
        double Tcx = Round(Tc / 630.0, 12);
        // Converts the observed °C to IPTS-68 °F with the same polynomial as Table54.
        double Tf68 = Round(Round(Tc - Round(Tcx * (-0.148759 + (-0.267408 + (1.08076 + (1.269056
                + (-4.089591 + (-1.871251 + (7.438081 + -3.536296 * Tcx) * Tcx) * Tcx) * Tcx) * Tcx) * Tcx)
                * Tcx), 12), 12) * 1.8 + 32.0, 12);

        // Thermal expansion coefficient at 60 °F
        double d15b = 0.0;
        double Alpha60;
        // Alpha60 comes straight from the clamped 60 °F density, with no base-temperature step.
        if (!(Table.equals("C"))) {
            double Ttk = Round(0.006874897735 * ((K0 / d15r + K1) * (1.0 / d15r) + K2), 12);
            double Ttr = Round((2.0 * K0 + K1 * d15r) / (K0 + (K1 + K2 * d15r) * d15r), 12);
            d15b = Round(d15r * ((Math.exp((0.8 * Ttk + 1.0) * Ttk) - 1.0)
                    / (Ttk * (1.6 * Ttk + 1.0) * Ttr + 1.0) + 1.0), 12);
            Alpha60 = Round((K0 / d15b + K1) * (1.0 / d15b) + K2, 12);
        } else {
            Alpha60 = 0.0;
        }
        if (Table.equals("C")) {
            Alpha60 = Double.valueOf(SpecialAlpha);
        }

        // Calculate CTL
        double dTf = Round(Tf68 - 60.0068749, 12);
        // Temperature term from the 60 °F reference to the observed temperature.
        double Ctl = Round(Math.exp(-Alpha60 * dTf * (Alpha60 * 0.8 * (dTf + 0.01374979547) + 1.0)), 12);

        // Compressibility factor Fp and CPL
        double Fp1 = 0.00013427 * Tf68 + -1.9947;
        double Fp2 = 2326.0 * Tf68 + 793920.0;
        // Table C leaves d15b at 0, so the next line recomputes Fp from d15r.
        double Fp = Round(Math.exp(Fp2 / (d15b * d15b) + Fp1), 12);
        if (Table.equals("C")) {
            Fp = Round(Math.exp(Fp1 + Fp2 / (d15r * d15r)), 12);
        }

        // VCF is Ctl times the pressure term; at Pe 0 it equals Ctl.
        return new double[] {Round(Ctl * Round(1.0 / (1.0 - 0.00001 * Fp * Pe), 12), 12), Fp};

    }

    /**
     * Formats with the rounding of java.util.Formatter (HALF_UP) and parses the text back;
     * Locale.US keeps '.' as the decimal separator so Double.valueOf can read it. Example:
     * Round(2.0/3.0, 4) gives "0.6667", so 0.6667.
     */
    private static double Round(double theNumber, int thePrecision) {
        return Double.valueOf(String.format(Locale.US, "%." + thePrecision + "f", theNumber));
    }

}
