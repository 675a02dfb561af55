package com.ralsadex.android.launcher.theme;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an android.graphics.Path from SVG path data. Supported commands are M L H V C S Q T A Z
 * in both cases. Numbers must be separated by spaces, commas or a command letter.
 */
public class SvgPathParser {
	/**
	 * Throws if the data does not start with M/m, or if a command is followed by more numbers than
	 * it takes. Missing numbers and unparsable numbers surface as the list or Float exceptions.
	 */
	public static Path parseStrSvg(String str) throws Exception {
		List<String> list = new ArrayList<String>();
		Path path = new Path();
		path.reset();
		Paint paint = new Paint();
		// An empty string fails here with StringIndexOutOfBoundsException.
		if (str.charAt(0) != 'M' && str.charAt(0) != 'm') throw new Exception();
		int k = 0;
		for (int i = 0; i < str.length(); i++) {
			if (checkItemSvg(str.charAt(i))) {
				// Skips empty tokens when separators sit next to each other, as in "1, 2".
				if (i > k) {
					list.add(str.substring(k, i).trim());
				}
				// Command letters become their own tokens; commas and spaces only split.
				if (str.charAt(i) != ',' && str.charAt(i) != ' ') {
					list.add(str.substring(i, i + 1));
				}
				k = i + 1;
			}
		}
		// Adds the text after the last separator, normally the final number. A trailing z/Z was
		// already added as a command.
		if (str.charAt(str.length() - 1) != 'z' && str.charAt(str.length() - 1) != 'Z') {
			list.add(str.substring(k));
		}

		// startX/startY: current point, preX/preY: last control point
		float startX = 0, startY = 0, preX = 0, preY = 0;
		// moveX/moveY: start of the current subpath, where z returns the current point
		float moveX = 0, moveY = 0;
		for (int i = 0; i < list.size(); i++) {
			String sAction = list.get(i);
			switch (sAction) {
			case "A":
				float radiusX = Float.valueOf(list.get(++i));
				float radiusY = Float.valueOf(list.get(++i));
				float rotationX = Float.valueOf(list.get(++i));
				// Any flag text other than exactly "1" counts as false.
				boolean largeArc = list.get(++i).equals("1") ? true : false;
				boolean sweep = list.get(++i).equals("1") ? true : false;
				float endX1 = Float.valueOf(list.get(++i));
				float endY1 = Float.valueOf(list.get(++i));
				arcTo(path, startX, startY, radiusX, radiusY, rotationX, largeArc, sweep, endX1, endY1);
				startX = endX1;
				startY = endY1;
				break;
			case "a":
				float radiusX1 = Float.valueOf(list.get(++i));
				float radiusY1 = Float.valueOf(list.get(++i));
				float rotationx = Float.valueOf(list.get(++i));
				boolean largeArc1 = list.get(++i).equals("1") ? true : false;
				boolean sweep1 = list.get(++i).equals("1") ? true : false;
				float endX = startX + Float.valueOf(list.get(++i));
				float endY = startY + Float.valueOf(list.get(++i));
				arcTo(path, startX, startY, radiusX1, radiusY1, rotationx, largeArc1, sweep1, endX, endY);
				startX = endX;
				startY = endY;
				break;
			case "C":
				float controlX1 = Float.valueOf(list.get(++i));
				float controlY1 = Float.valueOf(list.get(++i));
				float controlX2 = Float.valueOf(list.get(++i));
				float controlY2 = Float.valueOf(list.get(++i));
				startX = Float.valueOf(list.get(++i));
				startY = Float.valueOf(list.get(++i));
				path.cubicTo(controlX1, controlY1, controlX2, controlY2, startX, startY);
				preX = controlX2;
				preY = controlY2;
				break;
			case "c":
				controlX1 = startX + Float.valueOf(list.get(++i));
				controlY1 = startY + Float.valueOf(list.get(++i));
				preX = startX + Float.valueOf(list.get(++i));
				preY = startY + Float.valueOf(list.get(++i));
				startX += Float.valueOf(list.get(++i));
				startY += Float.valueOf(list.get(++i));
				path.cubicTo(controlX1, controlY1, preX, preY, startX, startY);
				break;
			case "H":
				startX = Float.valueOf(list.get(++i));
				path.lineTo(startX, startY);
				break;
			case "h":
				startX += Float.valueOf(list.get(++i));
				path.lineTo(startX, startY);
				break;
			case "L":
				startX = Float.valueOf(list.get(++i));
				startY = Float.valueOf(list.get(++i));
				path.lineTo(startX, startY);
				break;
			case "l":
				startX += Float.valueOf(list.get(++i));
				startY += Float.valueOf(list.get(++i));
				path.lineTo(startX, startY);
				break;
			case "M":
				startX = Float.valueOf(list.get(++i));
				startY = Float.valueOf(list.get(++i));
				path.moveTo(startX, startY);
				moveX = startX;
				moveY = startY;
				break;
			case "m":
				// Lower-case m is relative to the current point, which is 0,0 at the start.
				startX += Float.valueOf(list.get(++i));
				startY += Float.valueOf(list.get(++i));
				path.moveTo(startX, startY);
				moveX = startX;
				moveY = startY;
				break;
			case "S":
				// Reflects the last control point through the current point. preX/preY are only
				// set by the curve commands, so after a line or arc the older value is used.
				controlX1 = startX - preX + startX;
				controlY1 = startY - preY + startY;
				preX = Float.valueOf(list.get(++i));
				preY = Float.valueOf(list.get(++i));
				controlX2 = Float.valueOf(list.get(++i));
				controlY2 = Float.valueOf(list.get(++i));
				startX = controlX2;
				startY = controlY2;
				path.cubicTo(controlX1, controlY1, preX, preY, startX, startY);
				break;
			case "s":
				controlX1 = startX + (startX - preX);
				controlY1 = startY + (startY - preY);
				preX = startX + Float.valueOf(list.get(++i));
				preY = startY + Float.valueOf(list.get(++i));
				controlX2 = startX + Float.valueOf(list.get(++i));
				controlY2 = startY + Float.valueOf(list.get(++i));
				startX = controlX2;
				startY = controlY2;
				path.cubicTo(controlX1, controlY1, preX, preY, startX, startY);
				break;
			case "T":
				controlX1 = startX + (startX - preX);
				controlY1 = startY + (startY - preY);
				startX = Float.valueOf(list.get(++i));
				startY = Float.valueOf(list.get(++i));
				path.quadTo(controlX1, controlY1, startX, startY);
				preX = controlX1;
				preY = controlY1;
				break;
			case "t":
				controlX1 = startX - preX + startX;
				controlY1 = startY - preY + startY;
				startX += Float.valueOf(list.get(++i));
				startY += Float.valueOf(list.get(++i));
				path.quadTo(controlX1, controlY1, startX, startY);
				preX = controlX1;
				preY = controlY1;
				break;
			case "Q":
				controlX1 = Float.valueOf(list.get(++i));
				controlY1 = Float.valueOf(list.get(++i));
				startX = Float.valueOf(list.get(++i));
				startY = Float.valueOf(list.get(++i));
				path.quadTo(controlX1, controlY1, startX, startY);
				preX = controlX1;
				preY = controlY1;
				break;
			case "q":
				controlX1 = startX + Float.valueOf(list.get(++i));
				controlY1 = startY + Float.valueOf(list.get(++i));
				startX += Float.valueOf(list.get(++i));
				startY += Float.valueOf(list.get(++i));
				path.quadTo(controlX1, controlY1, startX, startY);
				preX = controlX1;
				preY = controlY1;
				break;
			case "V":
				startY = Float.valueOf(list.get(++i));
				path.lineTo(startX, startY);
				break;
			case "v":
				startY += Float.valueOf(list.get(++i));
				path.lineTo(startX, startY);
				break;
			case "z":
			case "Z":
				path.close();
				startX = moveX;
				startY = moveY;
				break;
			}
			// Every command must consume all numbers up to the next letter. Implicit repeats such
			// as "M0 0 10 10" therefore reset the path and throw.
			if (i + 1 < list.size() && !checkItemSvg(list.get(i + 1).charAt(0))) {
				path.reset();
				throw new Exception();
			}

			if (list.get(list.size() - 1).equals("z")) {
				paint.setStyle(Paint.Style.FILL);
			} else {
				paint.setStyle(Paint.Style.STROKE);
			}
		}
		return path;
	}

	/**
	 * True for the token separators and the supported command letters.
	 */
	private static boolean checkItemSvg(char c) {
		if (c == ',' || c == 'M' || c == 'm' || c == 'L' || c == 'l' || c == 'H' || c == 'h' || c == 'V' || c == 'v'
				|| c == 'A' || c == 'a' || c == 'C' || c == 'c' || c == 'S' || c == 's' || c == 'Q' || c == 'q'
				|| c == 'T' || c == 't' || c == 'z' || c == 'Z' || c == ' ') return true;
		return false;
	}

	/**
	 * Making a Larger or Smaller Arc: Scale factors are applied next. There
	 * could be two arcs that pass through the same two points and have the same
	 * x and y radii. To resolve this, you need a way to choose the larger or
	 * smaller of the two arcs. To do this, we define a boolean flag fA. We set
	 * fA to 1 for largearc (+180 degrees). We set fA to zero for smallarc (-180
	 * degrees). Your arc routine will now have to choose between these two.
	 * Making a CW or CCW Arc: There are still two different ways to fit an arc
	 * through the same endpoints with the same fit weights, but with different
	 * center points. So, we need a way to choose between these two center
	 * points. To do this, define a boolean flag fS, where fS = 1 for CW.
	 */
	public static void arcTo(Path path, double oX, double oY, double radiusX, double radiusY, double rotationAngle,
			boolean largeArc, boolean sweep, double endX, double endY) {
		// Half the vector from the end point to the start point, rotated into the ellipse's own
		// axes below.
		double x = (oX - endX) / 2, y = (oY - endY) / 2;
		rotationAngle %= 360;
		rotationAngle = Math.toRadians(rotationAngle);
		double c = Math.cos(rotationAngle);
		double s = Math.sin(rotationAngle);
		double TX = c * x + s * y;
		double TY = -s * x + c * y;

		radiusX = Math.abs(radiusX);
		radiusY = Math.abs(radiusY);
		// A value above 1 means the radii cannot reach both points, so both are scaled up. For
		// example, from (0,0) to (10,0) with radii 2 and 2, lamda is 25/4, so the radii become 5
		// and the centre lands at the midpoint (5,0).
		double lamda = (TX * TX) / (radiusX * radiusX) + (TY * TY) / (radiusY * radiusY);
		if (lamda > 1) {
			radiusX *= Math.sqrt(lamda);
			radiusY *= Math.sqrt(lamda);
		}
		// Picks which of the two possible centres is used.
		double k = largeArc == sweep ? -1 : 1;
		double k2 = (radiusX * radiusX * radiusY * radiusY - radiusX * radiusX * TY * TY - radiusY * radiusY * TX * TX)
				/ (radiusX * radiusX * TY * TY + radiusY * radiusY * TX * TX);
		// After the scaling above, rounding can leave k2 slightly negative, so it is clamped
		// before sqrt.
		double TCX = k * Math.sqrt(k2 < 0 ? 0 : k2) * radiusX * TY / radiusY;
		double TCY = k * -Math.sqrt(k2 < 0 ? 0 : k2) * radiusY * TX / radiusX;
		double cx = TCX * c - TCY * s + (oX + endX) / 2;
		double cy = TCX * s + TCY * c + (oY + endY) / 2;
		double v1 = (TX - TCX) / radiusX, v2 = (TY - TCY) / radiusY;
		double v3 = (-TX - TCX) / radiusX, v4 = (-TY - TCY) / radiusY;

		double c1 = v1 * v1 + v2 * v2;
		double c2 = v3 * v3 + v4 * v4;
		double cal1 = (v2 < 0 ? -1 : 1) * Math.acos(v1 / Math.sqrt(c1));
		// Signed angle between the start and end vectors. The cross product gives the sign.
		double cal2 = (v1 * v4 - v2 * v3 < 0 ? -1 : 1) * Math.acos((v1 * v3 + v2 * v4) / Math.sqrt(c1 * c2));
		double angleStart = Math.toDegrees(cal1);
		double angleSweep = Math.toDegrees(cal2);

		// Forces the sweep direction to match the sweep flag.
		if (!sweep && angleSweep > 0) {
			angleSweep = angleSweep - 360;
		} else if (sweep && angleSweep < 0) {
			angleSweep = angleSweep + 360;
		}
		angleStart %= 360;
		angleSweep %= 360;
		// The path is turned into the ellipse's own axes, the arc is joined from the current point,
		// and the path is turned back.
		Matrix matrix = new Matrix();
		matrix.setRotate((float) -Math.toDegrees(rotationAngle), (float) cx, (float) cy);
		path.transform(matrix);
		path.arcTo(new RectF((float) (cx - radiusX), (float) (cy - radiusY), (float) (cx + radiusX), (float) (cy + radiusY)),
				(float) angleStart, (float) angleSweep, false);
		matrix.setRotate((float) Math.toDegrees(rotationAngle), (float) cx, (float) cy);
		path.transform(matrix);
	}

}
