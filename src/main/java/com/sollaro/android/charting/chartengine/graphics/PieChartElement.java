/*
 * Parses slice colors and value#name data from the attributes in the constructor, and turns them
 * into slices whose sweep is proportional to each value's share of the total. drawElement paints
 * the slices as filled arcs over the element's full bounds. Optional borders are drawn over the
 * fills, and an optional donut hole is painted last in a plain color.
 */
package com.sollaro.android.charting.chartengine.graphics;

import android.util.Log;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.StringTokenizer;
import java.util.Vector;

public class PieChartElement extends AttributedElement {
	
	/**
	 * Parallel lists: index i of values and names describes one slice, and colors are matched by
	 * the same index, though the color list may have a different length.
	 */
	private final Vector<Float> valuesVector = new Vector<Float>();
	private final Vector<String> namesVector = new Vector<String>();
	private final Vector<Color> colorsVector = new Vector<Color>();
	private final Vector<Slice> slicesVector = new Vector<Slice>();
	
	
	  public PieChartElement(Engine root, Dimension size, Attributes attribs) {
	    super(root,size,attribs);
	    
	    readData();
	    buildSlices();
	  }
	

	private void readData() {
		String colorValues = _attribs.getString("colors", "");
		StringTokenizer st1 = new StringTokenizer(colorValues, "/");
		while (st1.hasMoreTokens()) {
			String token = st1.nextToken();
			Color curColor = Color.decode(token);
			colorsVector.addElement(curColor);
		}
		// Each token is value#name, so 30#A/70 gives values 30 and 70 with names A and empty. A
		// token whose value fails to parse is logged and skipped, which keeps values and names
		// aligned.
		String dataValues = _attribs.getString("data", "");
		StringTokenizer st2 = new StringTokenizer(dataValues, "/");
		while (st2.hasMoreTokens()) {
			String token = st2.nextToken();
			StringTokenizer tmpTokenizer = new StringTokenizer(token, "#");
			try {
				Float curVal = new Float(tmpTokenizer.nextToken());
				valuesVector.addElement(curVal);
				try{
				String curName = tmpTokenizer.nextToken();
				namesVector.addElement(curName);
				}
				catch(Exception e) {
					namesVector.addElement("");
				}
			} catch (Exception e) {
			    Log.e("ttd", "PieChartElement,readData " + e.toString());
			}
		}
	}

	
	private void buildSlices() {
		float curStartAngle = _attribs.getInt("StartAngle", 0);
		float curAngle, curPercent;
		float sum = 0;
		String curName = "";
		Color curColor;
		Slice curSlice;
		int i;
		for (i = 0; i < valuesVector.size(); i++) {
			sum = sum + valuesVector.elementAt(i).floatValue();
		}
		// Each sweep is 360 × value/sum: with StartAngle 90 and values 30 and 70, the slices start
		// at 90 and 198 with sweeps 108 and 252. Clockwise negates the sweeps, so the starts
		// become 90 and −18. A zero sum gives NaN or infinite angles.
		for (i = 0; i < valuesVector.size(); i++) {
			float curValue = valuesVector.elementAt(i).floatValue();
			curPercent = curValue / sum;
			curAngle = 360 * curPercent;
			if (_attribs.getBoolean("Clockwise", false))
				curAngle = curAngle * -1;
			try {
				curName = namesVector.elementAt(i);
			} catch (Exception e) {
			     Log.e("ttd", "PieChartElement,buildSlices 1" + e.toString());
			     curName = "";
			}
			// Slices beyond the end of the color list are drawn in mid gray.
			curColor = new Color(100, 100, 100);
			try {
				curColor = colorsVector.elementAt(i);
			} catch (Exception e) {
				 Log.e("ttd", "PieChartElement,buildSlices 2" + e.toString());
			}
			curSlice = new Slice(curValue, curPercent, curName, curColor,
					curStartAngle, curAngle);
			slicesVector.addElement(curSlice);
			curStartAngle = curStartAngle + curAngle;
		}

	}


	@Override
	public void drawElement(ElementGraphics g) throws AttributeException {
		 for(int i = 0; i < slicesVector.size(); i++) {
			 Slice curSlice = slicesVector.elementAt(i);
			 g.setColor(curSlice.color);
			 g.fillArc(0,0,_size.width,_size.height,curSlice.startAngle, curSlice.usedAngle );
		 }
		 // Borders trace each slice's arc after all fills are done, so they lie on top of them.
		 if(_attribs.getBoolean("ShowBorder", false)) {
			 for(int i = 0; i < slicesVector.size(); i++) {
				 Slice curSlice = slicesVector.elementAt(i);
				 g.setColor(_attribs.getColor("BorderColor", Color.WHITE));
				 g.setStroke(_attribs.getInt("BorderWidth", 1));
				 g.drawArc(0,0,_size.width,_size.height,curSlice.startAngle, curSlice.usedAngle);
			 }
		 }
		 // makedonut is the hole's size as a percent of the pie: 200 px wide with 40 gives td 60,
		 // an inset of 60 on each side and an 80 px hole.
		 int makeDonut = _attribs.getInt("makedonut", 0);
		 if(makeDonut > 0) {
			 int td = 100 - makeDonut;
			 g.setColor(_attribs.getColor("donutcolor", Color.WHITE));
				 g.fillArc(
						 (int)(_size.width * td / 100.0F)/2,
						 (int)(_size.height * td / 100.0F)/2, 
						 _size.width - (int)(_size.width * td / 100.0F),
						 _size.height - (int)(_size.height * td / 100.0F),
						 0, 
						 360);
		 }
		
	}

	 /**
	  * drawElement reads only color and the two angles; value, percent and name appear in
	  * toString.
	  */
	 class Slice {
	    
	    float value;
	    float percent;
	    String name;
	    Color color;
	    float startAngle;
	    float usedAngle;
	    
	    Slice(float v, float p, String n, Color c, float st, float us) {
	      value = v;
	      percent = p;
	      name = n;
	      color = c;
	      startAngle = st;
	      usedAngle = us;
	    }
	    
	    @Override
	    public String toString() {
	      return "Slice: "+value+" "+percent+" "+name+" "+color+" "+startAngle+" "+usedAngle; 
	    }
	 }
	
	
}
