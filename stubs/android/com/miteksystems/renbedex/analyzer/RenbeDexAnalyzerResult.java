// Stand-in for the capture SDK (not served by any registry): the outcome of analysing one frame
// or picture: an error code, the checks that failed and the document's four corners.
package com.miteksystems.renbedex.analyzer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Error codes: 0 success, 1 some frame check failed, 2 the analyzer was not initialised; callers
 * may set others (FrameAnalyzer sets 5 for a detection that came too soon).
 */
public class RenbeDexAnalyzerResult {
    /** Declared in rank order, the most serious first. */
    public enum FrameChecks {
        NO_FRAME_DATA,
        WRONG_FRAME_SIZE,
        UNREADABLE_PICTURE
    }

    private int errorCode;
    private final List<FrameChecks> frameChecksFailed;
    /** Rows of {x, y}: top left, top right, bottom right, bottom left; null when nothing was found. */
    int[][] fourCorners;

    RenbeDexAnalyzerResult(int errorCode, List<FrameChecks> frameChecksFailed, int[][] fourCorners) {
        this.errorCode = errorCode;
        this.frameChecksFailed = frameChecksFailed;
        this.fourCorners = fourCorners;
    }

    public boolean analyzeSucceeded() {
        return errorCode == 0;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<FrameChecks> getFrameChecksFailed() {
        return new ArrayList<>(frameChecksFailed);
    }

    public int[][] getFourCorners() {
        return fourCorners;
    }

    /** Each failed check once, in rank order. */
    public static ArrayList<FrameChecks> getRankedWarnings(List<FrameChecks> failedChecks) {
        return new ArrayList<>(new TreeSet<>(failedChecks));
    }
}
