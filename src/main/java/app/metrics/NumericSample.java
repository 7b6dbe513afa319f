/*
 * Holds one double reading and returns it as a Double, as a Long, or as a Number picked by whether
 * a value has been set.
 */
package app.metrics;

public class NumericSample {
    private boolean hasValue;
    private Double value = 0.0;

    public NumericSample(double value) {
        setValue(value);
    }

    public Number getNumber(){
        if(hasValue){ return getDouble(); }
        else { return getLong(); }
    }

    public Double getDouble(){ return value; }

    /**
     * longValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
     */
    public Long getLong(){ return value.longValue(); }

    public void setValue(double value) {
        this.value = value;
        this.hasValue = true;
    }
}
