/*
 * Stand-in for svg-android's parser, which no registry here serves. It reads what the app's art
 * uses: the svg element's width and height, groups by id, and rect and ellipse elements with a fill
 * colour; it records them into a Picture the size of the document.
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SVGParser {

	public static SVG getSVGFromResource(Resources resources, int resId) {
		return getSVGFromResource(resources, resId, new HashMap<String, Integer>());
	}

	/**
	 * Shapes in a group whose id is in colors take that colour, and are left out where it is 0.
	 */
	public static SVG getSVGFromResource(Resources resources, int resId,
			HashMap<String, Integer> colors) {
		Picture picture = new Picture();
		Canvas canvas = null;
		RectF limits = null;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// the colour each open group gives its shapes, null where they keep their own
		ArrayList<Integer> groups = new ArrayList<Integer>();
		try (InputStream in = resources.openRawResource(resId)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.END_TAG && tag.equals("g"))
					groups.remove(groups.size() - 1);
				if (event != XmlPullParser.START_TAG)
					continue;
				Integer color = groups.isEmpty() ? null : groups.get(groups.size() - 1);
				if (tag.equals("svg")) {
					canvas = picture.beginRecording((int) number(parser, "width"),
							(int) number(parser, "height"));
				} else if (tag.equals("g")) {
					String id = parser.getAttributeValue(null, "id");
					groups.add(colors.containsKey(id) ? colors.get(id) : color);
				} else if (tag.equals("rect") || tag.equals("ellipse")) {
					if (color == null)
						color = Color.parseColor(parser.getAttributeValue(null, "fill"));
					if (color == 0)
						continue;
					paint.setColor(color);
					RectF shape;
					if (tag.equals("rect")) {
						float x = number(parser, "x"), y = number(parser, "y");
						shape = new RectF(x, y, x + number(parser, "width"), y + number(parser, "height"));
						canvas.drawRect(shape, paint);
					} else {
						float cx = number(parser, "cx"), cy = number(parser, "cy");
						float rx = number(parser, "rx"), ry = number(parser, "ry");
						shape = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
						canvas.drawOval(shape, paint);
					}
					if (limits == null)
						limits = shape;
					else
						limits.union(shape);
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new RuntimeException(e);
		}
		picture.endRecording();
		return new SVG(picture, limits == null ? new RectF() : limits);
	}

	private static float number(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? 0 : Float.parseFloat(value);
	}
}
