// Stand-in for the capture SDK (not served by any registry): builds the analyzer for a capture.
package com.miteksystems.renbedex.analyzer;

import android.content.Context;

import org.json.JSONObject;

/**
 * Types as CaptureFragment chooses them: 0 camera-only documents, 1 documents to analyse, 98 test
 * capture, 99 test replay. The stand-in has one plain analysis for all four (RenbeDexAnalyzer);
 * any other type is refused.
 */
public final class AnalyzerFactory {
    private AnalyzerFactory() {
    }

    public static RenbeDexAnalyzer createAnalyzer(int type, Context context, int displayQuarterTurns,
            int cameraQuarterTurns, JSONObject jobSettings) {
        if (type != 0 && type != 1 && type != 98 && type != 99) {
            throw new IllegalArgumentException("Unknown analyzer type " + type);
        }
        RenbeDexAnalyzer analyzer = new RenbeDexAnalyzer();
        analyzer.setOrientation(displayQuarterTurns, cameraQuarterTurns);
        return analyzer;
    }
}
