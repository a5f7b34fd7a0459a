// Stand-in for the Glimr SDK (not served by any registry): told how GLManager.getGlimrTags ended.
package io.glimr.sdk.engine;

import java.util.ArrayList;
import java.util.HashMap;

public interface GLEvent {
    void glimrTagsUpdated(HashMap<String, ArrayList<String>> tags);

    void tagsUpdateError(int errorCode, String errorMessage);
}
