/*
 * Finds strong echo positions along the centre of one ultrasound frame and keeps them with a drawn
 * path. The packet constructor takes the sample spacing from the pipeline chosen by probe type,
 * calls measure, and copies its scale, limit, offset and valid flag. measure first averages the
 * two middle lines, smooths them and splits the profile into alternating maxima and minima. It
 * then takes the strongest maximum in a depth window as limit and, for two-peak cases, the
 * strongest maximum 20 to 60 units further as offset.
 */
package com.mimero.smartvus3;

import ultrasound.imaging.ImagePipeline;
import ultrasound.imaging.ExamConfig;
import ultrasound.imaging.Packet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TraceResult implements Serializable {
    private String label = new String("--");
    /**
     * reference is the pipeline's sample spacing; after measure, limit and offset are peak sample
     * positions (-100 meaning none) and scale is the start depth in samples.
     */
    private float reference = 0, offset, scale, limit;
    private boolean valid = false;
    private RecordedPath path;
    /**
     * Stays -1 until setPeakIndex is called.
     */
    private int peakIndex = -1;
    private boolean flagged = false;
    private int mode;


    /**
     * Clears the measurement and gives the result a fresh empty path; label, reference and flagged
     * are left as they are.
     */
    public void reset(){
        scale = 0;
        limit = 0;
        offset = 0;
        path = new RecordedPath();
        valid = false;
        peakIndex = -1;
    }

    /**
     * One extreme of the smoothed profile: rising true marks a maximum, since that run was
     * climbing when it ended, and false a minimum; index is the sample position.
     */
    public class Peak implements Serializable{
        public float value;
        public int index;
        public boolean rising;
    }

    public TraceResult(Packet packet,int type){
        // Probe type 12 selects the loin pipeline; every other type uses the general one.
        ImagePipeline pipeline = ImagePipeline.getInstance(MainActivity.probeTypeOf(packet.examConfig.rawSpec)==12?
                "GENERAL_VIEW_DSCOR_LOIN":"GENERAL_VIEW_DSCOR");
        reference = pipeline.getSampleSpacing();
        TraceResult measured;
        // Types 3, 4 and 5 go to measure unchanged, and any other type is measured as 6. On probes
        // other than type 14, types 5 and 6 take measure's early return, so limit and offset are
        // -100 and valid is false.
        switch (type){
            case 3:
            case 4:
                measured = measure(packet,type);
                break;
            case 5:
                measured =  measure(packet,type);
                break;
            default:
                measured =  measure(packet,6);
                break;
        }
        path = new RecordedPath();
        if (measured!=null) {
            scale = measured.scale;
            limit = measured.limit;
            offset = measured.offset;
        }else {
            scale = measured.scale;
            limit = offset = -100;
        }
        valid = measured.valid;

    }

    public TraceResult measure(Packet packet,int type){
        // A fresh result has the default scale 2, which becomes startDepth below, so changing the
        // no-argument constructor moves the search window.
        TraceResult result = new TraceResult();
        ExamConfig config = packet.examConfig;
        ExamConfig.ProfileSettings settings = config.settings;
        int nLines = settings.lines, nSamples = settings.samples;
        byte []imgData = packet.rawData;
        // Start of line nLines/2-1, with lines stored one after another. With 64 lines of 480
        // samples it is 31*480 = 14880, and the next line read starts at 15360.
        int lineStart = (nLines / 2 - 1) * nSamples;
        // whether a second peak is searched behind the first one
        boolean biphase;
        // Probe type 14 decides from packet mode alone. Other probes use the requested type: 4
        // searches two peaks, 3 one, and any other type returns at once.
        if (MainActivity.probeTypeOf(config.rawSpec) == 14) {
            biphase = packet.mode != 0;
        } else if (type == 4) {
            biphase = true;
        } else if (type == 3) {
            biphase = false;
        } else {
            // valid stays false from the constructor, and -100 marks both peaks as absent.
            result.setScale(2.0f);
            result.setLimit(-100.0f);
            result.setOffset(-100.0f);
            return result;
        }
        float secondStart = -100.0f, secondEnd = -100.0f, spacing = 5.5f;
        float meanLine[] = new float[nSamples];
        int lineSum[] = new int[nSamples];
        // & 0xff reads bytes as 0..255, and the two lines are averaged: 200 and 100 give 150.
        for (int i = 0; i < nSamples; i++) {
            lineSum[i] = imgData[lineStart + i] & 0xff;
            lineSum[i] += imgData[lineStart + i + nSamples] & 0xff;
            meanLine[i] = lineSum[i] / 2.0f;
        }

        float smoothed[] = new float[nSamples];
        for (int i = 0; i < nSamples; i++) {
            smoothed[i] = meanLine[i];
        }
        // Five-point average read from the unsmoothed line, so outputs never feed each other; the
        // first two and last two samples keep their raw values. Example: 10,20,30,40,50 gives 30
        // in the middle.
        for (int i = 2; i < nSamples - 2; i++) {
            smoothed[i] += meanLine[i - 2];
            smoothed[i] += meanLine[i - 1];
            smoothed[i] += meanLine[i + 1];
            smoothed[i] += meanLine[i + 2];
            smoothed[i] /= 5.0f;
        }
        List<Peak> peaks = new ArrayList<Peak>();
        Peak newPeak = new Peak();
        int peakCount = 0;
        newPeak.value = smoothed[0];
        newPeak.index = 0;
        // Sample 0 counts as a maximum if it is above sample 1, otherwise as a minimum; sample 1
        // starts a run of the opposite kind.
        if(smoothed[0]>smoothed[1])
        {
            newPeak.rising = true;
        }
        else
        {
            newPeak.rising = false;
        }
        peaks.add(newPeak);
        Peak thisPeak = new Peak();
        peakCount++;
        thisPeak.rising = !newPeak.rising;
        thisPeak.index = 1;
        thisPeak.value = smoothed[1];

        // While a run keeps its direction its end point moves along, and a turn stores it and
        // starts the opposite kind. Equal values are skipped, so a plateau keeps its first index,
        // and the run still open after the last sample is not stored. Example: 1,3,5,4,2,6 stores
        // a minimum at 0, a maximum at 2 (value 5) and a minimum at 4.
        for(int i = 2;i < nSamples;i++)
        {
            if(smoothed[i] == thisPeak.value)
            {
                continue;
            }
            if(smoothed[i]<thisPeak.value)
            {
                if(!thisPeak.rising)
                {
                    thisPeak.value = smoothed[i];
                    thisPeak.index = i;
                    continue;
                }
                peaks.add(thisPeak);
                peakCount++;
                newPeak = new Peak();
                newPeak.rising = !thisPeak.rising;
                newPeak.index = i;
                newPeak.value = smoothed[i];
                thisPeak = newPeak;
            }else
            {
                if(thisPeak.rising)
                {
                    thisPeak.value = smoothed[i];
                    thisPeak.index = i;
                    continue;
                }
                peaks.add(thisPeak);
                peakCount++;
                newPeak = new Peak();
                newPeak.rising = !thisPeak.rising;
                newPeak.index = i;
                newPeak.value = smoothed[i];
                thisPeak = newPeak;
            }
        }
        // Mode 2 limits the windows below to the first 395 samples; the peak list already covers
        // the full line.
        if(packet.mode==2)
        {
            nSamples = 395;
        }

        Peak firstPeak = null;
        boolean found = false;

        float startDepth = result.scale;

        ImagePipeline pipeline = ImagePipeline.getInstance(MainActivity.probeTypeOf(config.rawSpec)==12?
    "GENERAL_VIEW_DSCOR_LOIN":"GENERAL_VIEW_DSCOR");
        float spcm = pipeline.getSampleSpacing();

        spacing = spcm;
        // Search window in samples: from startDepth+5 to startDepth+25 distance units. With
        // startDepth 2 and spacing 0.5 that is samples 14 to 54.
        int depthPoint = (int)(startDepth / spcm);
        int windowEnd = (int)((startDepth + 25.0) / spcm);
        int windowStart = (int)((startDepth + 5.0) / spcm);
        // An end past the line becomes nSamples; a start past the line falls back to the
        // start-depth sample; an end before the start is raised to it.
        if (windowEnd >= nSamples) {
            windowEnd = nSamples;
        }
        if (windowStart >= nSamples) {
            windowStart = depthPoint;
        }
        if (windowEnd < windowStart) {
            windowEnd = windowStart;
        }
        float maxValue = 0.0f;
        int secondSerial = -1;
        int serial = -1;
        // Scans from the last peak back to index 1 for the highest maximum strictly inside the
        // window, so index 0 is never chosen; the scan stops once the best value exceeds nLines.
        for (int i = peakCount - 1; i > 0; i--) {
            if(peaks.get(i).rising&&peaks.get(i).index > windowStart && peaks.get(i).index < windowEnd) {
                if (peaks.get(i).value > maxValue) {
                    maxValue = peaks.get(i).value;
                    serial = i;
                }
                if (maxValue > nLines) {
                    break;
                }
            }
        }
        if(serial > 0)
        {
            firstPeak = peaks.get(serial);
            found = true;
        }
        // With no maximum found, the window middle is used: window 14 to 54 gives 34.
        int peak = found?firstPeak.index:(windowStart+windowEnd)/2;
        peak = (peak > nSamples)?nSamples:peak;

        int secondPosition=-1;
        if(biphase) {
            // With peak 34 and spacing 0.5 the second window is samples 74 to 154, clamped to
            // nSamples-1.
            secondStart = (int) (peak + 20.0 / spacing);
            secondEnd = (int) (peak + 60.0 / spacing);
            secondSerial = -1;
            if (secondEnd >= nSamples) {
                secondEnd = nSamples - 1;
            }
            if (secondStart >= nSamples) {
                secondStart = nSamples - 1;
            }
            if (secondStart > secondEnd) {
                secondEnd = secondStart;
            }
            maxValue = 0;
            // Forward scan for the highest maximum strictly between the bounds; a match at index 0
            // is discarded by the secondSerial > 0 test.
            for(int i = 0;i < peakCount;i++)
            {
                Peak p = peaks.get(i);
                if(p.rising)
                {
                    int pos = p.index;
                    if(secondStart < pos&&pos < secondEnd)
                    {
                        if(p.value > maxValue)
                        {
                            maxValue = p.value;
                            secondSerial = i;
                        }
                    }
                }
            }
            int secondPeak;
            if(secondSerial > 0)
            {
                secondPeak = peaks.get(secondSerial).index;
            }
            else
            {
                // No match gives the middle: (74+154)/2 = 114.
                secondPeak = (int) ((secondStart + secondEnd) / 2.0);
            }
            // Positions past 480 become 470, and a second peak before the first moves to one
            // sample after it.
            secondPeak = secondPeak>480?470:secondPeak;
            secondPosition = secondPeak<peak?peak+1:secondPeak;
            secondPosition = secondPosition>480?470:secondPosition;
        }
        // Scale ends up in samples, 2/0.5 = 4 for the example; offset -100 marks a single-peak
        // measurement.
        result.setLimit(peak);
        result.setOffset(biphase?secondPosition:-100);
        result.setScale(startDepth / spcm);
        result.setValid(true);
        return result;
    }

    /**
     * measure reads scale 2 as the start depth, and valid stays false unless set.
     */
    public TraceResult(){
        offset = 200;
        scale=2;limit=100;
    }
    public void setLimit(float limit) {
        this.limit = limit;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public float getReference() {
        return reference;
    }
    /**
     * RecordedPath does not override addPath, so the added segments reach only the native path,
     * not its point list.
     */
    public void appendPath(RecordedPath addedPath){
        path.addPath(addedPath);
    }

    public void setLabel(String label) {
        this.label = label;
    }
    public void setValid(boolean valid){
        this.valid = valid;
    }

    public RecordedPath getPath(){
        return path;
    }
    public float getLimit(){ return limit;}
    public void setPeakIndex(int peakIndex) {
        this.peakIndex = peakIndex;
    }
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
    public int getMode() {
        return mode;
    }
    public void setReference(float reference) {
        this.reference = reference;
    }
    public boolean isValid() {
        return valid;
    }
    public int getPeakIndex() {
        return peakIndex;
    }
    public boolean isFlagged() {
        return flagged;
    }
    public float getScale() {
        return scale;
    }
    public float getOffset(){
        return offset;
    }
    public String getLabel() {
        return label;
    }
    public void setScale(float scale) {
        this.scale = scale;
    }
    public void setOffset(float offset) {
        this.offset = offset;
    }
}
