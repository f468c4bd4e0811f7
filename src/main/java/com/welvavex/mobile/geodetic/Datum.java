package com.welvavex.mobile.geodetic;

public class Datum {

	/**
	 * WGS84 has zero shift values, so shiftDatums takes its parameters from the other datum when
	 * converting to or from WGS84.
	 */
	public static final Datum WGS84 =
		new Datum("WGS84",
			6378137.0, 298.257223563,
			.00669437999013, .00673949674227,
			0,0,
			111132.952547919, -32009.686873,
			-134.660906,6364902.166302451,
			.00502284937263, 0.0000296075922849,
			0, 0, 0 );
	public static final Datum NAD27 =
		new Datum("NAD27",
			6378206.4, 294.9786982,
			.0067686579976, .00681478494623,
			-69.4, -.000037264639,
			111132.089366339, -32365.050851,
			-137.67497, 6364852.729437174,
			.00507860352832, 0.0000302705212218,
			-8.0, 160, 176 );
	private String name;
	private double a,
			finv,
			e2,
			eprime2,
			deltaa,
			deltaf,
			aprime,
			fprime,
			gprime,
			r0,
			j1prime,
			j2prime;
	private double deltaX,
			deltaY,
			deltaZ;

	/**
	 * The Datum constructor
	 *
	 * @param name The name of the datum
	 * @param a The semimajor axis measured in meters
	 * @param finv The inverse flattening, as a double
	 * @param e2 The eccentricity of the ellipsoid, as a double
	 * @param eprime2 The second eccentricity of the ellipsoid, as a double
	 * @param deltaa The translation in the "a" direction as measured in meters
	 * @param deltaf The translation in "f" direction of the datum, as a double
	 * @param aprime The "aprime" parameter
	 * @param fprime The "fprime" parameter
	 * @param gprime The "gprime" parameter
	 * @param r0 The "r0" parameter, measured in meters
	 * @param j1prime The "j1prime" parameter
	 * @param j2prime The "j2prime" parameter
	 * @param deltaX Delta X used in converting WGS-84 coordinates to this datum
	 * @param deltaY Delta Y
	 * @param deltaZ Delta Z
	 */
	public Datum(
			String name,
			double a,
			double finv,
			double e2,
			double eprime2,
			double deltaa,
			double deltaf,
			double aprime,
			double fprime,
			double gprime,
			double r0,
			double j1prime,
			double j2prime,
			double deltaX,
			double deltaY,
			double deltaZ) {
		// Values are stored as given, with no range or consistency checks.
		this.name = name;
		this.a = a;
		this.finv = finv;
		this.e2 = e2;
		this.eprime2 = eprime2;
		this.deltaa = deltaa;
		this.deltaf = deltaf;
		this.aprime = aprime;
		this.fprime = fprime;
		this.gprime = gprime;
		this.r0 = r0;
		this.j1prime = j1prime;
		this.j2prime = j2prime;
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		this.deltaZ = deltaZ;
	}

	/**
	 * Returns the correct datum, NAD 27 or WGS 84, from the provided name.
	 * Returns WGS 84 if either the name is not NAD 27 or it is NULL
	 *
	 * @param name A string containing the name of the datum
	 * @return Returns the correct datum, NAD 27 or WGS 84, from the provided name
	 */
	public static Datum fromName(String name) {
		// equalsIgnoreCase gives false for null, so null and every name other than "NAD27" in any
		// case map to WGS84.
		return NAD27.getName().equalsIgnoreCase(name)
			? NAD27
			: WGS84;
	}

	/**
	 * Converts a coordinate between datums using the parameters of the
	 * non-WGS 84 datum. The shift is computed from the input latitude and
	 * longitude (in radians) and applied with the opposite sign when the
	 * input datum is WGS 84.
	 *
	 * @param in_datum The input datum
	 * @param out_datum The output datum
	 * @param in_position The position to convert
	 * @return The converted coordinate, or <code>in_position</code> itself if both datums are the same
	 */
	public static GeodeticCoordinate shiftDatums(Datum in_datum, Datum out_datum, GeodeticCoordinate in_position) {
		// No change, so return
		if (in_datum == out_datum) {
			// This is a reference comparison, so two distinct Datum objects with equal values
			// still get shifted.
			return in_position;
		}

		int h = in_position.getAltitude();
		// When WGS84 is the input, the output datum supplies the shift. Otherwise the input datum
		// does.
		Datum new_datum = in_datum;
		if (in_datum == WGS84) {
			new_datum = out_datum;
		}
		// Degrees become radians here, e.g. 45 degrees is about 0.7854.
		double phi = in_position.getLatitude() * (Math.PI / 180),
				lambda = in_position.getLongitude() * (Math.PI / 180),
				a = new_datum.getA(),
				e2 = new_datum.getE2(),
				finv = new_datum.getFinv(),
				deltaa = new_datum.getDeltaa(),
				deltaf = new_datum.getDeltaf(),
				deltaX = new_datum.deltaX,
				deltaY = new_datum.deltaY,
				deltaZ = new_datum.deltaZ;
		double sinphi = Math.sin(phi),
				cosphi = Math.cos(phi),
				sinlambda = Math.sin(lambda),
				coslambda = Math.cos(lambda),
				esin2,
				w,	// series approximation of 1 / sqrt(1 - e2 * sin^2(phi))
				rn,
				f,
				delta_phi,
				delta_lambda,
				delta_h;
		esin2 = e2 * sinphi * sinphi;
		// At 45 degrees on WGS84, esin2 is about 0.003347, which gives w of about 1.0016777.
		w = 1.0 + esin2 * (1.0 + 3.0 * esin2 / 4.0) / 2.0;
		rn = a * w;
		// For NAD27, a * deltaf is about -237.68 and deltaa / finv is about -0.2353, so f is about
		// -237.92 m.
		f = a * deltaf + deltaa / finv;
		delta_phi = (-deltaX * sinphi * coslambda - deltaY * sinphi * sinlambda + deltaZ * cosphi + 2.0 * sinphi * cosphi * f)
				/ ((1.0 - e2) * rn * w * w);
		// This avoids dividing by zero at the poles, where cos(phi) is 0 in exact arithmetic. The
		// longitude shift is then none.
		if (cosphi == 0.0 || Math.abs(in_position.getLatitude()) == 90.0) {
			delta_lambda = 0.0;
		} else {
			delta_lambda = (-deltaX * sinlambda + deltaY * coslambda) / (rn * cosphi);
		}
		delta_h = f * (sinphi * sinphi) + (cosphi * deltaY * sinlambda + coslambda * (deltaX * cosphi) + deltaZ * sinphi) - deltaa;
		// The reverse direction reuses the same shift, evaluated at the input point, with every
		// sign flipped.
		if (in_datum == WGS84) {
			delta_h *= -1;
			delta_lambda *= -1;
			delta_phi *= -1;
		}
		// The int cast truncates toward zero, e.g. 100 + 2.7 gives 102 and 100 - 2.7 gives 97.
		return new GeodeticCoordinate(
			(phi + delta_phi) * (180 / Math.PI),
			(lambda + delta_lambda) * (180 / Math.PI),
			(int) (h + delta_h));
	}

	public double getA() {
		return a;
	}
	public double getAprime() {
		return aprime;
	}
	public double getDeltaa() {
		return deltaa;
	}
	public double getDeltaf() {
		return deltaf;
	}
	public double getE2() {
		return e2;
	}
	public double getEprime2() {
		return eprime2;
	}
	public double getFinv() {
		return finv;
	}
	public double getFprime() {
		return fprime;
	}
	public double getGprime() {
		return gprime;
	}
	public double getJ1prime() {
		return j1prime;
	}
	public double getJ2prime() {
		return j2prime;
	}
	public String getName() {
		return name;
	}
	public double getR0() {
		return r0;
	}
}
