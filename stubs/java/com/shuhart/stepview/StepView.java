/*
 * Stand-in for StepView (com.shuhart.stepview), which no registry here serves: a plain view that
 * shows the current step's number and label.
 */
package com.shuhart.stepview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the step as plain text, "Paso n de m: label", redrawn by go and by State.commit; the
 * animation type, duration and animate flag are ignored, whereas the library draws step circles
 * and can animate between them.
 */
public class StepView extends TextView {

    public static final int ANIMATION_CIRCLE = 1;
    private List<String> steps = new ArrayList<>();
    private int stepsNumber;
    private int currentStep;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public State getState() {
        return new State();
    }

    public void go(int step, boolean animate) {
        currentStep = step;
        String label = step < steps.size() ? steps.get(step) : "";
        setText("Paso " + (step + 1) + " de " + Math.max(steps.size(), stepsNumber) + ": " + label);
    }

    public class State {
        private List<String> steps = new ArrayList<>();
        private int stepsNumber;

        public State animationType(int animationType) {
            return this;
        }

        public State steps(List<String> steps) {
            this.steps = steps;
            return this;
        }

        public State stepsNumber(int stepsNumber) {
            this.stepsNumber = stepsNumber;
            return this;
        }

        public State animationDuration(int animationDuration) {
            return this;
        }

        public void commit() {
            StepView.this.steps = steps;
            StepView.this.stepsNumber = stepsNumber;
            go(currentStep, false);
        }
    }
}
