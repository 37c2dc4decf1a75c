/*
 * Checks how VideoPlayModel.setPushFlags turns a map into its pushFlags string.
 */
package letv.plugin.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** Push flags. */
public class VideoPlayModelTest {

    @Test
    public void pushFlagsAreTheKeysEachFollowedByAComma() {
        VideoPlayModel model = new VideoPlayModel();
        HashMap<String, String> flags = new HashMap<String, String>();
        model.setPushFlags(flags);
        // An empty map gives an empty string.
        assertEquals("", model.pushFlags);

        flags.put("live", "1");
        flags.put("sport", "2");
        model.setPushFlags(flags);
        // Each key is followed by a comma and values are dropped; HashMap keeps no order, so
        // either key order is accepted.
        assertTrue(Arrays.asList("live,sport,", "sport,live,").contains(model.pushFlags));
    }
}
