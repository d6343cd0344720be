// Stand-in for the speech assistant app's recognition result: the recognised action words.
package com.oppo.speechassist.engine.info;

import java.util.ArrayList;
import java.util.List;

public class RecognizeResult {

    private final List<String> mAction;

    public RecognizeResult(List<String> action) {
        mAction = new ArrayList<String>(action);
    }

    public List<String> getAction() {
        return mAction;
    }
}
