package org.zenritec.monitor.metrics.micrometer.config;

/** Whether a method advice is on and the AspectJ pointcut expression of the methods it applies to. */
public abstract class MicrometerAdviceInfo {

    private boolean enabled;
    private String expression;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[enabled=" + enabled + ", expression=" + expression + "]";
    }
}
