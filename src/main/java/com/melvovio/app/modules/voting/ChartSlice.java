/*
 * Holds one pie-chart slice: its percent share, its sweep angle in degrees, and start and end
 * bounds. Each call to step() moves the bounds toward their targets by speed. isSettled() turns
 * true once both bounds reach their targets. The copy constructor seeds the targets from another
 * slice, so a new slice animates toward it.
 */
package com.melvovio.app.modules.voting;

public class ChartSlice {
	private float start;
	private float end;

    int speed = 5;
	private String label;
	private float angle;
	private float targetStart;
	private float targetEnd;
	private int index;
	private float percent;
	
	public ChartSlice(float percent, int index) {
		this(percent, null, index);
	}
	
	/**
	 * Moves from one step toward to and snaps onto to once within a step, so the bound never
	 * overshoots: from 10, to 12, step 5 gives 15, and |12-15| is 3, below 5, so 12 is returned.
	 */
	private float approach(float from, float to, int step){
		float newFrom = from;
		if(from < to){
			newFrom += step;
		} else if(from >to){
			newFrom -= step;
		}
		
        return Math.abs(to - newFrom) < step ? to : newFrom;
	}
	public int getIndex(){
		return index;
	}
	
	public float getEnd() {
		return end;
	}

    /**
     * Get the percentage of this value.
     *
     * @return String percentage rounded to 1 decimal.
     */
    String getPercentLabel() {
        return String.format("%.1f", (angle / 360f * 100f)) + "%";
    }

    public float getPercent() {
        return percent;
    }

	public float getStart() {
		return start;
	}
	void setBounds(float start, float end) {
		this.start = start;
		this.end = end;
	}
	public float getAngle() {
		return angle;
	}

	public String getLabel() {
		return label;
	}

	boolean isSettled() {
		return start == targetStart && end == targetEnd;
	}

	boolean hasIndex() {
		return index != 0;
	}

	void step() {
		start = approach(start, targetStart, speed);
		end = approach(end, targetEnd, speed);
		// Angle is recomputed from the moving bounds, so the percent label follows the animation.
		angle = end - start;
	}
	
	/**
	 * @param percent 0-100
	 * @param label
	 */
	ChartSlice(float percent, String label, int index) {
        this.percent = percent;
		// Degrees from percent: 25 gives 25 * 360 / 100 = 90.
		this.angle = percent * 360f / 100f;
		this.label = label;
		this.index = index;
	}
	/**
	 * The slice starts at the given bounds and targets the source's current bounds, while its
	 * label, index, angle and percent come from the source.
	 */
	ChartSlice(float start, float end, ChartSlice source){
		this.start = start;
		this.end = end;
		this.targetStart = source.getStart();
		this.targetEnd = source.getEnd();
		this.angle = source.getAngle();
		this.label = source.getLabel();
		this.index = source.getIndex();
        this.percent = source.getPercent();
	}
}
