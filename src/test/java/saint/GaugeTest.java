package saint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The clamp rules that health, experience and the other gauges rest on. */
public class GaugeTest {

    private static Gauge gauge(int value, int max) {
        Gauge g = new Gauge();
        g.value = (short) value;
        g.maxValue = (short) max;
        return g;
    }

    @Test
    public void addClampsBetweenZeroAndMax() {
        assertEquals(0, gauge(5, 20).add(-9));
        assertEquals(20, gauge(15, 20).add(9));
        assertEquals(300, gauge(100, 0).add(200));
    }

    @Test
    public void addLimitedHasNoFloorButTheSameCap() {
        assertEquals(-4, gauge(5, 20).addLimited(-9));
        assertEquals(20, gauge(15, 20).addLimited(9));
    }
}
