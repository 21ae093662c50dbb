package com.mimero.smartvus3;

import ultrasound.imaging.ImagePipeline;
import ultrasound.imaging.ExamConfig;
import ultrasound.imaging.Packet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of one trace measurement on a frame: limit and offset are sample indices (-100 when
 * none), scale is the start depth in samples.
 */
public class TraceResult implements Serializable {
    private String label = new String("--");
    private float reference = 0, offset, scale, limit;
    private boolean valid = false;
    private RecordedPath path;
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
     * Turning point of the smoothed profile: rising marks a local maximum, otherwise a local
     * minimum.
     */
    public class Peak implements Serializable{
        public float value;
        public int index;
        public boolean rising;
    }

    /**
     * Types 3, 4 and 5 are passed to measure as given, any other type is measured as 6; reference
     * takes the sample spacing of the pipeline chosen by probe type.
     */
    public TraceResult(Packet vs,int type){
        ImagePipeline pp = ImagePipeline.getInstance(MainActivity.probeTypeOf(vs.examConfig.rawSpec)==12?
                "GENERAL_VIEW_DSCOR_LOIN":"GENERAL_VIEW_DSCOR");
        reference = pp.getSampleSpacing();
        TraceResult temp;
        switch (type){
            case 3:
            case 4:
                temp = measure(vs,type);
                break;
            case 5:
                temp =  measure(vs,type);
                break;
            default:
                temp =  measure(vs,6);
                break;
        }
        path = new RecordedPath();
        if (temp!=null) {
            scale = temp.scale;
            limit = temp.limit;
            offset = temp.offset;
        }else {
            scale = temp.scale;
            limit = offset = -100;
        }
        // Only the valid flag of the measurement is kept; the path here is always a new empty one.
        valid = temp.valid;

    }

    /**
     * Finds the first echo peak and, when biphase, a second peak behind it, on the mean of the two
     * centre scan lines.
     */
    public TraceResult measure(Packet vs,int type){
        TraceResult result = new TraceResult();
        ExamConfig params = vs.examConfig;
        ExamConfig.ProfileSettings examParams = params.settings;
        int nLines = examParams.lines, nSamples = examParams.samples;
        byte []imgData = vs.rawData;
        // Start of line nLines/2 - 1; the loop below also reads the next line, so the two centre
        // lines are averaged. With 128 lines it starts at line 63 and pairs it with line 64.
        int org = (nLines / 2 - 1) * nSamples;
        // whether a second peak is searched behind the first one
        boolean biphase;
        if (MainActivity.probeTypeOf(params.rawSpec) == 14) {
            biphase = vs.mode != 0;
        } else if (type == 4) {
            biphase = true;
        } else if (type == 3) {
            biphase = false;
        } else {
            // Types other than 3 and 4 on other probes return at once with the fallback values and
            // valid left false.
            result.setScale(2.0f);
            result.setLimit(-100.0f);
            result.setOffset(-100.0f);
            return result;
        }
        float plimitvalue = -100.0f, poffsetvalue = -100.0f, spacing = 5.5f;
        float sampleA[] = new float[nSamples];
        int sampleB[] = new int[nSamples];
        for (int i = 0; i < nSamples; i++) {
            sampleB[i] = (int) (imgData[org + i] & 0xff);
            sampleB[i] += (int) (imgData[org + i + nSamples] & 0xff);
            sampleA[i] = (float) (sampleB[i] / 2.0f);
        }

        float sampleC[] = new float[nSamples];
        for (int i = 0; i < nSamples; i++) {
            sampleC[i] = sampleA[i];
        }
        // Five-point moving average; the first two and last two samples keep their unsmoothed
        // value.
        for (int i = 2; i < nSamples - 2; i++) {
            sampleC[i] += sampleA[i - 2];
            sampleC[i] += sampleA[i - 1];
            sampleC[i] += sampleA[i + 1];
            sampleC[i] += sampleA[i + 2];
            sampleC[i] /= 5.0f;
        }
        // Splits the smoothed profile into alternating extremes. Equal neighbours are skipped, so
        // a flat top counts as one peak at its first index.
        List<Peak> peaks = new ArrayList<Peak>();
        Peak newPeak = new Peak();
        int peakCount = 0;
        newPeak.value = sampleC[0];
        newPeak.index = 0;
        // The first sample is rising when higher than its neighbour, so the peak list starts with
        // a maximum or a minimum and then alternates.
        if(sampleC[0]>sampleC[1])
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
        thisPeak.value = sampleC[1];

        for(int offset = 2;offset < nSamples;offset++)
        {
            if(sampleC[offset] == thisPeak.value)
            {
                continue;
            }
            if(sampleC[offset]<thisPeak.value)
            {
                if(!thisPeak.rising)
                {
                    thisPeak.value = sampleC[offset];
                    thisPeak.index = offset;
                    continue;
                }
                peaks.add(thisPeak);
                peakCount++;
                newPeak = new Peak();
                newPeak.rising = !thisPeak.rising;
                newPeak.index = offset;
                newPeak.value = sampleC[offset];
                thisPeak = newPeak;
            }else
            {
                if(thisPeak.rising)
                {
                    thisPeak.value = sampleC[offset];
                    thisPeak.index = offset;
                    continue;
                }
                peaks.add(thisPeak);
                peakCount++;
                newPeak = new Peak();
                newPeak.rising = !thisPeak.rising;
                newPeak.index = offset;
                newPeak.value = sampleC[offset];
                thisPeak = newPeak;
            }
        }
        // In mode 2 the search ends at sample 395 whatever the real sample count.
        if(vs.mode==2)
        {
            nSamples = 395;
        }

        Peak pip = null;
        boolean found = false;

        // result was built with the no-argument constructor, so scale starts at 2 here.
        float scale = result.scale;

        ImagePipeline pp = ImagePipeline.getInstance(MainActivity.probeTypeOf(params.rawSpec)==12?
    "GENERAL_VIEW_DSCOR_LOIN":"GENERAL_VIEW_DSCOR");
        float spcm = pp.getSampleSpacing();

        spacing = spcm;
        // Search window in samples: from scale+5 to scale+25 distance units. With scale 2 and
        // spacing 0.5 that is samples 14 to 54.
        int tPoint = (int)(scale / spcm);
        int sPoint = (int)((scale + 25.0) / spcm);
        int ePoint = (int)((scale + 5.0) / spcm);
        if (sPoint >= nSamples) {
            sPoint = nSamples;
        }
        if (ePoint >= nSamples) {
            ePoint = tPoint;
        }
        // The window is never inverted: the far end is raised to the near end if needed.
        if (sPoint < ePoint) {
            sPoint = ePoint;
        }
        float fPip = 0.0f;
        int th_serial = -1;
        int serial = -1;
        // Walks the peaks from the deep end and keeps the highest maximum inside the window; index
        // 0 is never taken.
        for (int i = peakCount - 1; i > 0; i--) {
            if(peaks.get(i).rising&&peaks.get(i).index > ePoint && peaks.get(i).index < sPoint) {
                if (peaks.get(i).value > fPip) {
                    fPip = peaks.get(i).value;
                    serial = i;
                }
                if (fPip > nLines) {
                    break;
                }
            }
        }
        if(serial > 0)
        {
            pip = peaks.get(serial);
            found = true;
        }
        // With no peak in the window, the middle of the window is used.
        int peak = found?pip.index:(ePoint+sPoint)/2;
        peak = (peak > nSamples)?nSamples:peak;

        int nPlimitvalue=-1;
        if(biphase) {
            // Second window lies 20 to 60 distance units behind the first peak, clamped to the
            // last sample; with spacing 0.5 and peak 30 that is 70 to 150.
            plimitvalue = (int) (peak + 20.0 / spacing);
            poffsetvalue = (int) (peak + 60.0 / spacing);
            th_serial = -1;
            if (poffsetvalue >= nSamples) {
                poffsetvalue = nSamples - 1;
            }
            if (plimitvalue >= nSamples) {
                plimitvalue = nSamples - 1;
            }
            if (plimitvalue > poffsetvalue) {
                poffsetvalue = plimitvalue;
            }
            fPip = 0;
            for(int i = 0;i < peakCount;i++)
            {
                Peak p = peaks.get(i);
                if(p.rising)
                {
                    int pos = p.index;
                    if(plimitvalue < pos&&pos < poffsetvalue)
                    {
                        if(p.value > fPip)
                        {
                            fPip = p.value;
                            th_serial = i;
                        }
                    }
                }
            }
            int psds;
            if(th_serial > 0)
            {
                psds = peaks.get(th_serial).index;
            }
            else
            {
                psds = (int) ((plimitvalue + poffsetvalue) / 2.0);
            }
            psds = psds>480?470:psds;
            // The second position is forced to lie behind the first peak and is capped: any value
            // above 480 becomes 470.
            nPlimitvalue = psds<peak?peak+1:psds;
            nPlimitvalue = nPlimitvalue>480?470:nPlimitvalue;
        }
        result.setLimit(peak);
        result.setOffset(biphase?nPlimitvalue:-100);
        result.setScale(scale / spcm);
        result.setValid(true);
        return result;
    }

    /**
     * Default values, used as the start for each measurement.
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
    public void appendPath(RecordedPath path2){
        path.addPath(path2);
    }

    public void setLabel(String label) {
        this.label = label;
    }
    public void setValid(boolean b){
        valid = b;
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
