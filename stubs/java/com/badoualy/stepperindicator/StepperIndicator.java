// Stand-in for StepperIndicator (badoualy): a row of step circles joined by a line; steps up to the current
// one are filled. The onboarding it serves has three steps (0, 1, 2).
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepperIndicator extends View {

    /**
     * Fixed at three, and no layout attributes are read; the library sets its step count with
     * setStepCount or XML attributes.
     */
    private static final int STEP_COUNT = 3;

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentStep;

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        donePaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        todoPaint.setColor(Color.LTGRAY);
        todoPaint.setStrokeWidth(2 * density);
        setMinimumHeight(Math.round(24 * density));
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = Math.max(0, Math.min(currentStep, STEP_COUNT - 1));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getHeight() / 2f, getWidth() / (STEP_COUNT * 4f));
        float cy = getHeight() / 2f;
        float step = (getWidth() - 2 * radius) / (STEP_COUNT - 1);
        canvas.drawLine(radius, cy, getWidth() - radius, cy, todoPaint);
        for (int i = 0; i < STEP_COUNT; i++) {
            canvas.drawCircle(radius + i * step, cy, radius, i <= currentStep ? donePaint : todoPaint);
        }
    }
}
