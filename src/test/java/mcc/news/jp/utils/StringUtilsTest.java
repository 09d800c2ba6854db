/*
 * Checks StringUtils' mm:ss conversions in both directions, with zero padding, and its text for a
 * broadcast time range.
 */
package mcc.news.jp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void minutesAndSecondsBothWays() {
        assertEquals(205, StringUtils.getDuration("03:25"));
        assertEquals("03:25", StringUtils.getDuration(205));
        assertEquals("00:09", StringUtils.getDuration(9));
        // "325" has no colon, so no seconds part is found and the call throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> StringUtils.getDuration("325"));
    }

    @Test
    public void broadcastTimeRange() {
        assertEquals("01月05日 午前9:05～午後23:00", StringUtils.getData("01/05/2026 09:05", "01/05/2026 23:00"));
    }
}
