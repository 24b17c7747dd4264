/*
 * Holds a short counter that add and addLimited change, capping it at maxValue unless maxValue is
 * 0.
 */
package saint;

public final class Gauge {

    short value;

    short maxValue;

    short minValue;

    final int add(int v) {
        value = (short) (value + v);
        if (value <= 0) {
            value = 0;
        }
        // Example: with maxValue 100 and value 95, add(10) first gives 105 and returns 100, while
        // add(-200) returns 0.
        if (maxValue != 0 && value >= maxValue) {
            value = maxValue;
        }
        return value;
    }

    final int addLimited(int v) {
        if (v < 0) {
            if (value >= v) {
                value = (short) (value + v);
            }
        } else {
            value = (short) (value + v);
        }
        if (maxValue != 0 && value >= maxValue) {
            value = maxValue;
        }
        return value;
    }
}
