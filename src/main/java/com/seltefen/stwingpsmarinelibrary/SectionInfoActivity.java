/*
 * Shows details for one point along a chart map: name, chart title, distance, speed, depth index,
 * depth and range measures, side clearance and vertical clearance. onCreate finds the map in the
 * AppContext instance by the UUID extra, queries it at the SectionInfoPos value, and fills each
 * row. Rows or frames whose value is missing are hidden. Speed, depth and small-distance units
 * come from extras, and values are converted from metres or metres per second before display.
 * getHeadingLabel turns the angle extra into a direction label for one-sided clearance.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.util.UUID;

import utils.AngleUtils;
import app.ixtatro.DistanceFormatter;
import app.ixtatro.DistanceFormatter.DistanceUnit;

import results.FloatResult;
import results.IndexResult;
import results.StringResult;

import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import chart.ChartMap;
import chart.AppContext;

public class SectionInfoActivity extends Activity {

	/**
	 * Maps an angle in radians to one of eight labelled sectors of width π/4 by testing seven
	 * ranges in order. For example, 0.5 lies between π/8 ≈ 0.39 and 3π/8 ≈ 1.18 and gets the
	 * positive-near label. Angles that no range test matches, such as π itself, get the other
	 * label.
	 */
	private String getHeadingLabel(float heading) {
		String result;

		float step= (float)Math.PI/8;
		// Eight sectors of two steps each: centre around 0, the last one (other) around π.
		float end;

		end= -0.000000f;
		result= "";
		if (AngleUtils.isInRange(end-7*step, end-5*step, heading)) {
			result= getResources().getString(ResourceIds.headingLabelNegativeFar);
		} else if (AngleUtils.isInRange(end-5*step, end-3*step,heading)) {
			result= getResources().getString(ResourceIds.headingLabelNegativeMid);
		} else if (AngleUtils.isInRange(end-3*step,end-step,heading)) {
			result= getResources().getString(ResourceIds.headingLabelNegativeNear);
		} else if (AngleUtils.isInRange(end-step,end+step,heading)) {
			result= getResources().getString(ResourceIds.headingLabelCenter);
		} else if (AngleUtils.isInRange(end+step,3*step,heading)) {
			result= getResources().getString(ResourceIds.headingLabelPositiveNear);
		} else if (AngleUtils.isInRange(3*step,5*step,heading)) {
			result= getResources().getString(ResourceIds.headingLabelPositiveMid);
		} else if (AngleUtils.isInRange(5*step,7*step,heading)) {
			result= getResources().getString(ResourceIds.headingLabelPositiveFar);
		} else if ((heading < end) || (heading > end)) {
			result= getResources().getString(ResourceIds.headingLabelOther);
		} 

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.sectionInfo);

		Intent intent = getIntent();

		// UUID.fromString throws when the extra is missing or malformed, so callers must always
		// pass SectionInfoUUID.
		UUID uuid= UUID.fromString(intent.getStringExtra("SectionInfoUUID"));
		double pos= intent.getDoubleExtra("SectionInfoPos", 0);
		int unitSpeedId= intent.getIntExtra("SectionInfoUnitSpeed", DistanceUnit.KNOT.getId());
		int unitDepthId= intent.getIntExtra("SectionInfoUnitDepth", DistanceUnit.M.getId());
		int unitDistanceSmallId= intent.getIntExtra("SectionInfoUnitDistanceSmall", DistanceUnit.M.getId());
		float angle= intent.getFloatExtra("SectionInfoAngle", 0);

		IndexResult indexResult= new IndexResult();
		// findMap writes the map's index into indexResult, and getMap then reads the map at that
		// index.
		AppContext.getInstance().findMap(uuid, indexResult);
		ChartMap map= AppContext.getInstance().getMap(indexResult.intValue());

		// fromId turns the passed ids back into DistanceUnit values. The defaults are knots for
		// speed and metres for depth and small distances.
		DistanceUnit unitSpeed= DistanceUnit.fromId(unitSpeedId);
		DistanceUnit unitDepth= DistanceUnit.fromId(unitDepthId);
		DistanceUnit unitDistanceSmall= DistanceUnit.fromId(unitDistanceSmallId);

		int decimalValue;
		double decDistance;

		// Map name.
		TextView mapNameView= (TextView)this.findViewById(ViewIds.sectionMapName);
		String mapName= map.getName();
		mapNameView.setText(mapName);

		// Description.		
		TextView chartDescriptionView= (TextView)this.findViewById(ViewIds.sectionChartDescription);
		if (map.getChartInfo() != null) {
			// Set title.
			String title= map.getChartInfo().getTitle();
			chartDescriptionView.setText(title);
		} else {
			chartDescriptionView.setText("");
		}

		// Without chart info the distance is set to -1, which hides the distance row below.
		double distance;
		if (map.getChartInfo() != null) {
			distance=map.getDistance(pos);
		} else {
			distance= -1;
		}

		// The distance is treated as metres and shown in km with one truncated decimal. 12,345 m
		// becomes 12.345 km, with integer part 12 and (12.345*10)%10 = 3.45, which truncates to 3.
		// The label reads "12.3 km" using the locale's decimal separator.
		if (distance >= 0) {
			// Convert to km.
			decDistance=DistanceFormatter.convertDouble(distance,DistanceUnit.M,DistanceUnit.KM);
			String intPart= String.valueOf((int)decDistance);

			DecimalFormatSymbols symbols = new DecimalFormatSymbols();

			// Keep one decimal digit.
			decimalValue= (int)(decDistance * 10 % 10); 
			TextView distanceLabel= (TextView)this.findViewById(ViewIds.sectionDistanceValue);
			distanceLabel.setText(intPart+symbols.getDecimalSeparator()+String.valueOf(decimalValue)+" km");
		} else {
			LinearLayout infoLayout= (LinearLayout)this.findViewById(ViewIds.sectionDistanceRow);
			infoLayout.setVisibility(View.GONE);
		}

		// Speed is shown only when it is positive and not equal to 1E37f. It is converted from
		// metres per second to the chosen unit and printed with one decimal.
		float speed= map.getSpeed(pos);

		if ((speed > 0) && (speed != 1E37f)) {
			speed=DistanceFormatter.convertFloat(speed, DistanceUnit.MPS, unitSpeed);
			String speedValue= String.format("%.1f", (speed)); 
			speedValue= speedValue+" "+DistanceFormatter.getUnitLabel(unitSpeed);

			TextView speedLabel= (TextView)this.findViewById(ViewIds.sectionSpeedValue);					
			speedLabel.setText(speedValue);	
		} else {
			LinearLayout infoLayout= (LinearLayout)this.findViewById(ViewIds.sectionSpeedRow);
			infoLayout.setVisibility(View.GONE);
		}

		IndexResult depthIndex=new IndexResult();
		// getDepthIndex fills depthIndex and returns whether a value was found; when none is found
		// the row is hidden.
		boolean depthFound= map.getDepthIndex(pos,depthIndex);
		// Index 3 hides the row and 0 gets the zero label. Any other value with bit 2 set, such as
		// 2 or 6, gets the flag label; the rest, such as 1 or 5, get the other label.
		if (depthFound) {
			if (depthIndex.intValue() == 3) {
				findViewById(ViewIds.sectionDepthIndexRow).setVisibility(View.GONE);
			} else {

				if (depthIndex.intValue() == 0) {
					TextView depthNameLabel= (TextView)this.findViewById(ViewIds.sectionDepthIndexValue);					
					depthNameLabel.setText(getResources().getString(ResourceIds.depthIndexZero));
				} else if ((depthIndex.intValue() & 2) == 2) {
					TextView depthNameLabel= (TextView)this.findViewById(ViewIds.sectionDepthIndexValue);					
					depthNameLabel.setText(getResources().getString(ResourceIds.depthIndexFlag2));
				} else {
					TextView depthNameLabel= (TextView)this.findViewById(ViewIds.sectionDepthIndexValue);					
					depthNameLabel.setText(getResources().getString(ResourceIds.depthIndexOther));
				}
			}
		} else {
			findViewById(ViewIds.sectionDepthIndexRow).setVisibility(View.GONE);
		}

		FloatResult depth= new FloatResult();
		FloatResult cableLength= new FloatResult();
		FloatResult dioptricRange= new FloatResult();
		FloatResult lightCharacteristicRange= new FloatResult();
		// The whole measures frame is hidden when nothing is found or when none of the four values
		// qualifies.
		boolean measuresFound = map.getSectionMeasures(pos, depth,cableLength,dioptricRange,lightCharacteristicRange);
		if (measuresFound) {
			float rangeValue;
			float depthValue= depth.floatValue();
			float cableLengthValue= cableLength.floatValue();
			float dioptricRangeValue= dioptricRange.floatValue();
			float lightCharacteristicRangeValue= lightCharacteristicRange.floatValue();

			// A value qualifies when it is positive and not 1E37f, and each failing value hides
			// only its own row. Depth is converted to the depth unit and the other three to the
			// small distance unit, all from metres.
			if ((depthValue > 0 && depthValue != 1E37f) ||
					(cableLengthValue > 0 && cableLengthValue != 1E37f) ||
					(dioptricRangeValue > 0 && dioptricRangeValue != 1E37f) ||
					(lightCharacteristicRangeValue > 0 && lightCharacteristicRangeValue != 1E37f)) {

				if (depthValue > 0 && depthValue != 1E37f) {
					TextView depthValueLabel= (TextView)this.findViewById(ViewIds.sectionDepthValue);					
					rangeValue=DistanceFormatter.convertFloat(depthValue, DistanceUnit.M, unitDepth);
					depthValueLabel.setText(String.format("%.1f", (rangeValue))+" "+DistanceFormatter.getUnitLabel(unitDepth));
				} else {
					LinearLayout infoLayout= (LinearLayout)this.findViewById(ViewIds.sectionDepthRow);
					infoLayout.setVisibility(View.GONE);
				}

				if (cableLengthValue > 0 && cableLengthValue != 1E37f) {
					TextView cableLengthLabel= (TextView)this.findViewById(ViewIds.sectionCableLengthValue);					
					rangeValue=DistanceFormatter.convertFloat(cableLengthValue, DistanceUnit.M, unitDistanceSmall);
					cableLengthLabel.setText(String.format("%.1f", (rangeValue))+" "+DistanceFormatter.getUnitLabel(unitDistanceSmall));
				} else {
					LinearLayout infoLayout= (LinearLayout)this.findViewById(ViewIds.sectionCableLengthRow);
					infoLayout.setVisibility(View.GONE);
				}

				if (dioptricRangeValue > 0 && dioptricRangeValue != 1E37f) {
					TextView dioptricRangeLabel= (TextView)this.findViewById(ViewIds.sectionDioptricRangeValue);					
					rangeValue=DistanceFormatter.convertFloat(dioptricRangeValue, DistanceUnit.M, unitDistanceSmall);
					dioptricRangeLabel.setText(String.format("%.1f", (rangeValue))+" "+DistanceFormatter.getUnitLabel(unitDistanceSmall));
				} else {
					LinearLayout infoLayout= (LinearLayout)this.findViewById(ViewIds.sectionDioptricRangeRow);
					infoLayout.setVisibility(View.GONE);
				}

				if (lightCharacteristicRangeValue > 0 && lightCharacteristicRangeValue != 1E37f) {
					TextView lightRangeLabel= (TextView)this.findViewById(ViewIds.sectionLightRangeValue);					
					rangeValue=DistanceFormatter.convertFloat(lightCharacteristicRangeValue, DistanceUnit.M, unitDistanceSmall);
					lightRangeLabel.setText(String.format("%.1f", (rangeValue))+" "+DistanceFormatter.getUnitLabel(unitDistanceSmall));						
				} else {
					LinearLayout infoLayout= (LinearLayout)this.findViewById(ViewIds.sectionLightRangeRow);
					infoLayout.setVisibility(View.GONE);
				}
			} else {
				LinearLayout infoLayout= (LinearLayout)this.findViewById(ViewIds.sectionMeasuresFrame);
				infoLayout.setVisibility(View.GONE);
			}
		} else {
			LinearLayout infoLayout= (LinearLayout)this.findViewById(ViewIds.sectionMeasuresFrame);
			infoLayout.setVisibility(View.GONE);
		}

		IndexResult leftClearance= new IndexResult();
		IndexResult rightClearance= new IndexResult();
		StringResult leftClearanceName= new StringResult();
		StringResult rightClearanceName= new StringResult();

		boolean leftFound= map.getClearance(pos, true,leftClearance,leftClearanceName);
		boolean rightFound= map.getClearance(pos, false,rightClearance,rightClearanceName);

		// With clearance on both sides, only the left value and name are shown and the direction
		// line is left as it is. With one side only, the direction line is made visible and
		// labelled from the angle.
		if (!leftFound && !rightFound) {
			LinearLayout clearanceFrame= (LinearLayout)this.findViewById(ViewIds.sectionClearanceFrame);
			clearanceFrame.setVisibility(View.GONE);
		} else if (leftFound && rightFound) {
			TextView valueLabel= (TextView)this.findViewById(ViewIds.sectionClearanceValue);					
			valueLabel.setText(String.valueOf(leftClearance.intValue()));

			// An empty name hides the name row rather than showing a blank.
			if (leftClearanceName.stringValue().length() > 0) {
				TextView leftClearanceLabel= (TextView)this.findViewById(ViewIds.sectionClearanceName);					
				leftClearanceLabel.setText(leftClearanceName.stringValue());
			} else {
				LinearLayout nameLayout= (LinearLayout)this.findViewById(ViewIds.sectionClearanceNameRow);
				nameLayout.setVisibility(View.GONE);
			}
		} else if (leftFound) {
			TextView sectionInfoDirection= (TextView)this.findViewById(ViewIds.sectionDirection);							
			sectionInfoDirection.setVisibility(View.VISIBLE);
			String format= getResources().getString(ResourceIds.sectionDirectionFormat);
			String text= String.format(format,getHeadingLabel(angle));
			sectionInfoDirection.setText(text);

			TextView leftClearanceLabel= (TextView)this.findViewById(ViewIds.sectionClearanceValue);					
			leftClearanceLabel.setText(String.valueOf(leftClearance.intValue()));

			if (leftClearanceName.stringValue().length() > 0) {
				TextView nameLabel= (TextView)this.findViewById(ViewIds.sectionClearanceName);					
				nameLabel.setText(leftClearanceName.stringValue());
			} else {
				LinearLayout nameLayout= (LinearLayout)this.findViewById(ViewIds.sectionClearanceNameRow);
				nameLayout.setVisibility(View.GONE);
			}
		} else if (rightFound) {
			// The heading is reversed for the right side.
			TextView sectionInfoDirection= (TextView)this.findViewById(ViewIds.sectionDirection);							
			sectionInfoDirection.setVisibility(View.VISIBLE);
			String format= getResources().getString(ResourceIds.sectionDirectionFormat);
			// The angle is shifted by π before labelling, and the sum is passed on without being
			// wrapped back into a range.
			String text= String.format(format,getHeadingLabel(angle+(float)Math.PI));
			sectionInfoDirection.setText(text);

			TextView valueLabel= (TextView)this.findViewById(ViewIds.sectionClearanceValue);					
			valueLabel.setText(String.valueOf(rightClearance.intValue()));

			if (rightClearanceName.stringValue().length() > 0) {
				TextView nameLabel= (TextView)this.findViewById(ViewIds.sectionClearanceName);					
				nameLabel.setText(rightClearanceName.stringValue());
			} else {
				LinearLayout nameLayout= (LinearLayout)this.findViewById(ViewIds.sectionClearanceNameRow);
				nameLayout.setVisibility(View.GONE);
			}
		} else {
			LinearLayout clearanceFrame= (LinearLayout)this.findViewById(ViewIds.sectionClearanceFrame);
			clearanceFrame.setVisibility(View.GONE); 
		}

		// Vertical clearance reuses the left-clearance holders and overwrites their values, which
		// are not read again after the side-clearance rows are filled.
		if (map.getVerticalClearance(pos, leftClearance, leftClearanceName)) {
			TextView verticalClearanceLabel= (TextView)this.findViewById(ViewIds.sectionVerticalClearanceValue);					
			verticalClearanceLabel.setText(String.valueOf(leftClearance.intValue()));

			if (leftClearanceName.stringValue().length() > 0) {
				TextView verticalName= (TextView)this.findViewById(ViewIds.sectionVerticalClearanceName);					
				verticalName.setText(leftClearanceName.stringValue());
			} else {
				LinearLayout verticalNameLayout= (LinearLayout)this.findViewById(ViewIds.sectionVerticalClearanceNameRow);
				verticalNameLayout.setVisibility(View.GONE);
			}
		}
		else {
			LinearLayout verticalClearanceFrame= (LinearLayout)this.findViewById(ViewIds.sectionVerticalClearanceFrame);
			verticalClearanceFrame.setVisibility(View.GONE);
		}
	}
}
