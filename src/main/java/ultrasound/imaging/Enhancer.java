/*
 * Enhances a single-channel byte image by running it through a chain of RenderScript stages on a
 * pool thread while the caller waits for the result. One shared instance needs a RenderScript
 * context and a Renderer from init before enhance is called. setMode fills four preset slots,
 * setPresetIndex picks one, and enhance copies that slot into working fields; index 0 returns the
 * input untouched. The task then prepares the kernel table, buffers and curve tables and runs blur
 * pyramid, pipeline A, contrast, detail, merge and final stages, each binding shared scratch
 * allocations on the Renderer. Buffers and tables stay on the instance and are reused while the
 * frame size and curve settings are unchanged.
 */
package ultrasound.imaging;

import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.Type;
import android.util.Log;

public class Enhancer {

    /**
     * Holds one preset's settings; storePreset copies it field by field, so a stored slot does not
     * change when the source object is edited later.
     */
    private class PresetParams
    {
        int contrastLevel;
        float curveCenter;
        float curveSteepness;
        int enhanceMode;
        float detailStrength;
        float detailBlurRadius;
        float gainA;
        float gainB;
    }

    /** Singleton instance */
    private static Enhancer instance = null;

    /** Status */
    private int currentMode;
    /**
     * Four slots filled by setMode; loadPreset reads slot presetIndex - 1, so indices 1 to 4 map
     * to slots 0 to 3. getInstance runs setMode(0) on creation, so the slots are filled before any
     * enhance.
     */
    private PresetParams[] presets = new PresetParams[4];

    /** RenderScript context */
    private RenderScript renderScript = null;

    /**
     * Receives every kernel call and buffer binding made by the stage methods; it is set by init
     * and must be present before the first enhance with a nonzero preset index.
     */
    private Renderer renderer;

    private ScriptIntrinsicBlur blurScript;

    /**
     * Byte buffers of frame size: blurInput holds the uploaded frame and is the source of every
     * pyramid blur, and blurOutput receives each blur and finally the bytes copied back to the
     * caller.
     */
    private Allocation blurInput;
    private Allocation blurOutput;

    private int width;
    private int height;

    private Allocation fullScratchA;
    private Allocation fullScratchB;
    private Allocation fullScratchC;
    private Allocation fullScratchD;
    private Allocation fullScratchE;
    private Allocation fullScratchF;
    private Allocation fullScratchG;
    private Allocation fullScratchH;

    private Allocation halfScratchA;
    private Allocation halfScratchB;
    private Allocation halfScratchC;
    private Allocation halfScratchD;
    private Allocation halfScratchE;
    private Allocation halfScratchG;
    private Allocation halfScratchH;
    private Allocation halfScratchI;
    private Allocation halfScratchK;

    /**
     * Quarter buffers have a quarter of the height but half of the width, as allocateBuffers
     * shows.
     */
    private Allocation quarterScratchA;
    private Allocation quarterScratchB;
    private Allocation quarterScratchC;
    private Allocation quarterScratchD;
    private Allocation quarterScratchE;
    private Allocation quarterScratchF;

    /**
     * channelB to channelE receive the frame and its three blurred copies as ints and are bound as
     * detail inputs in runBlurPyramid.
     */
    private Allocation channelA;
    private Allocation channelB;
    private Allocation channelC;
    private Allocation channelD;
    private Allocation channelE;

    /**
     * Full-size int buffers of which only the first 136 entries are written, by updateCurveTables.
     */
    private Allocation curveIndexA;
    private Allocation curveIndexB;

    /**
     * Starts at 0, so the first setupKernelLut call always uploads the table.
     */
    private int lutSize;
    private Allocation lutAllocation;

    /**
     * byteScratchA stages the detail result as bytes for the blur in runMergeStage.
     */
    private Allocation byteScratchA;
    private Allocation byteScratchB;

    /**
     * Recreates the buffers only when none exist yet or the frame size changed; the check on
     * blurInput covers all of them because they are created together here.
     */
    private void allocateBuffers(int newWidth, int newHeight) {
        if (this.blurInput != null && this.width == newWidth && this.height == newHeight) {
            return;
        }
        // The blur intrinsic works on single bytes and does not depend on frame size, so it is
        // created only once.
        if (this.blurScript == null) {
            this.blurScript = ScriptIntrinsicBlur.create(this.renderScript, Element.U8(this.renderScript));
        }
        this.width = newWidth;
        this.height = newHeight;
        // The Renderer receives the new size before any of the new buffers are bound to it.
        this.renderer.setWidth(this.width);
        this.renderer.setHeight(this.height);

        // X is the frame height and Y the width, matching the height-by-width copies in
        // EnhanceTask.
        Type byteType = Type.createXY(this.renderScript, Element.U8(this.renderScript), this.height, this.width);
        this.blurInput = Allocation.createTyped(this.renderScript, byteType);
        this.blurOutput = Allocation.createTyped(this.renderScript, byteType);

        Type intFullType = Type.createXY(this.renderScript, Element.I32(this.renderScript), this.height, this.width);
        // For a 640 by 480 frame this gives X = 480 / 4 = 120 and Y = 640 / 2 = 320; odd sizes are
        // truncated by integer division.
        Type intQuarterType = Type.createXY(this.renderScript, Element.I32(this.renderScript), this.height / 4, this.width / 2);
        // For the same 640 by 480 frame the half type is 240 by 320.
        Type intHalfType = Type.createXY(this.renderScript, Element.I32(this.renderScript), this.height / 2, this.width / 2);

        this.channelA = Allocation.createTyped(this.renderScript, intFullType);
        this.channelB = Allocation.createTyped(this.renderScript, intFullType);
        this.channelC = Allocation.createTyped(this.renderScript, intFullType);
        this.channelD = Allocation.createTyped(this.renderScript, intFullType);
        this.channelE = Allocation.createTyped(this.renderScript, intFullType);

        this.halfScratchA = Allocation.createTyped(this.renderScript, intHalfType);
        this.halfScratchB = Allocation.createTyped(this.renderScript, intHalfType);

        this.quarterScratchA = Allocation.createTyped(this.renderScript, intQuarterType);
        this.quarterScratchB = Allocation.createTyped(this.renderScript, intQuarterType);

        this.quarterScratchC = Allocation.createTyped(this.renderScript, intQuarterType);
        this.quarterScratchD = Allocation.createTyped(this.renderScript, intQuarterType);
        this.quarterScratchE = Allocation.createTyped(this.renderScript, intQuarterType);
        this.quarterScratchF = Allocation.createTyped(this.renderScript, intQuarterType);

        this.fullScratchA = Allocation.createTyped(this.renderScript, intFullType);
        this.fullScratchB = Allocation.createTyped(this.renderScript, intFullType);
        this.fullScratchC = Allocation.createTyped(this.renderScript, intFullType);

        this.halfScratchC = Allocation.createTyped(this.renderScript, intHalfType);
        this.halfScratchD = Allocation.createTyped(this.renderScript, intHalfType);
        this.halfScratchE = Allocation.createTyped(this.renderScript, intHalfType);

        this.curveIndexA = Allocation.createTyped(this.renderScript, intFullType);
        this.curveIndexB = Allocation.createTyped(this.renderScript, intFullType);
        // The new curve tables are zeroed, so the cache must not skip their rebuild.
        this.cachedCenter = -1.0f;
        this.cachedSteepness = -1.0f;

        this.fullScratchD = Allocation.createTyped(this.renderScript, intFullType);
        this.fullScratchE = Allocation.createTyped(this.renderScript, intFullType);
        this.fullScratchF = Allocation.createTyped(this.renderScript, intFullType);
        this.halfScratchK = Allocation.createTyped(this.renderScript, intHalfType);
        this.halfScratchG = Allocation.createTyped(this.renderScript, intHalfType);
        this.halfScratchH = Allocation.createTyped(this.renderScript, intHalfType);
        this.fullScratchG = Allocation.createTyped(this.renderScript, intFullType);
        this.halfScratchI = Allocation.createTyped(this.renderScript, intHalfType);

        this.byteScratchA = Allocation.createTyped(this.renderScript, byteType);
        this.byteScratchB = Allocation.createTyped(this.renderScript, byteType);

        this.fullScratchH = Allocation.createTyped(this.renderScript, intFullType);
        // These three buffers are declared further down but sized here with the rest.
        this.outputBuffer = Allocation.createTyped(this.renderScript, intFullType);
        this.gainBuffer = Allocation.createTyped(this.renderScript, intFullType);
        this.finalBuffer = Allocation.createTyped(this.renderScript, intFullType);
    }

    /**
     * Uploads the kernel table only when the size changes; EnhanceTask always passes 7, so every
     * call after the first returns early.
     */
    private void setupKernelLut(int size) {
        if (size == this.lutSize && this.lutAllocation != null) {
            return;
        }
        this.lutSize = size;
        this.renderer.setLutSize(this.lutSize);

        // For size 7 the buffer holds 7 * 7 * 256 * 3 = 37632 ints.
        Type intBufferType = Type.createX(this.renderScript, Element.I32(this.renderScript), this.lutSize * 256 * this.lutSize * 3);
        this.lutAllocation = Allocation.createTyped(this.renderScript, intBufferType);

        int[] values = KernelTable.getInstance().getKernels();
        // 16 * 16 equals 256, so this fills the whole allocation; the array from KernelTable must
        // hold at least that many ints.
        this.lutAllocation.copy1DRangeFrom(0, this.lutSize * this.lutSize * 16 * 16 * 3, values);

        this.renderer.setLutAllocation(this.lutAllocation);
    }

    private void copyIntsToBytes(Allocation src, Allocation dst) {
        this.renderer.copyIntsToBytes(src, dst);
    }

    /**
     * Clamps the radius to 1..25, the upper bound being the largest radius ScriptIntrinsicBlur
     * accepts; a detailBlurRadius of 30 becomes 25 and 0.5 becomes 1. Input and output must be
     * byte allocations of the same type.
     */
    private void gaussianBlur(Allocation input, Allocation output, float radius) {
        if (radius < 1.0f) {
            radius = 1.0f;
        } else if (radius > 25.0f) {
            radius = 25.0f;
        }
        this.blurScript.setRadius(radius);
        this.blurScript.setInput(input);
        this.blurScript.forEach(output);
    }

    private void copyBytesToInts(Allocation src, Allocation dst) {
        this.renderer.copyBytesToInts(src, dst);
    }

    /**
     * Fills the table with a logistic curve over [lowValue, highValue],
     * rescaled so that its ends hit lowValue and highValue exactly.
     */
    private void buildSigmoidCurve(double[] table, int size, double lowValue, double highValue, double center, double steepness) {
        double rangeSpan = highValue - lowValue;
        // The first pass spaces the points evenly over the range, with both ends set exactly so
        // they do not depend on rounding in i * step.
        double step = rangeSpan / (size - 1);
        table[0] = lowValue;
        table[size - 1] = highValue;
        for (int i = 1; i < size - 1; i++) {
            table[i] = lowValue + i * step;
        }
        for (int i = 0; i < size; i++) {
            double val = table[i];
            // The factor 4 makes the slope at the centre equal steepness times the span; with
            // centre 0.2 and steepness 1.5 the raw ends are about 0.2315 at 0 and 0.9918 at 1.
            table[i] = lowValue + rangeSpan / (1.0 + Math.exp(-steepness * 4.0 * (val - center)));
        }
        if (size > 0) {
            // The ends serve as minimum and maximum because the curve rises for positive
            // steepness. Continuing the example, the point at 0.2 goes from 0.5 to (0.5 - 0.2315)
            // / (0.9918 - 0.2315), about 0.353.
            double min = table[0];
            double max = table[size - 1];
            for (int i = 0; i < size; i++) {
                table[i] = lowValue + (table[i] - min) * rangeSpan / (max - min);
            }
        }
    }

    /**
     * Indices outside 0..3 are ignored; the copy lets setMode edit one params object between
     * stores without altering earlier slots.
     */
    private void storePreset(int index, PresetParams params) {
        if (index < 0 || index >= 4) {
            return;
        }
        PresetParams copy = new PresetParams();
        copy.contrastLevel = params.contrastLevel;
        copy.curveCenter = params.curveCenter;
        copy.curveSteepness = params.curveSteepness;
        copy.enhanceMode = params.enhanceMode;
        copy.detailStrength = params.detailStrength;
        copy.detailBlurRadius = params.detailBlurRadius;
        copy.gainA = params.gainA;
        copy.gainB = params.gainB;
        this.presets[index] = copy;
    }

    /**
     * Binds eleven quarter and half temporaries and sets the pass count before beginFrame, then
     * runs the kernels in a fixed order, each on the same allocation as source and destination.
     */
    private void runPipelineA() {
        this.renderer.bindTempA(this.quarterScratchA);
        this.renderer.bindTempB(this.quarterScratchB);
        this.renderer.bindTempC(this.quarterScratchC);
        this.renderer.bindTempD(this.quarterScratchD);
        this.renderer.bindTempE(this.quarterScratchE);
        this.renderer.bindTempF(this.quarterScratchF);
        this.renderer.bindTempG(this.halfScratchC);
        this.renderer.bindTempH(this.halfScratchD);
        this.renderer.bindTempI(this.halfScratchE);
        this.renderer.bindTempJ(this.halfScratchA);
        this.renderer.bindTempK(this.halfScratchB);
        this.renderer.setPassCount(2);
        this.renderer.beginFrame();
        this.renderer.blurRows(this.halfScratchA, this.halfScratchA);
        this.renderer.blurCols(this.halfScratchB, this.halfScratchB);
        this.renderer.sharpen(this.quarterScratchA, this.quarterScratchA);
        this.renderer.normalize(this.quarterScratchD, this.quarterScratchD);
        this.renderer.runSharpen();
        this.renderer.clamp(this.quarterScratchD, this.quarterScratchD);
        this.renderer.runRows();
        this.renderer.clamp(this.quarterScratchE, this.quarterScratchE);
        this.renderer.finish();
        this.renderer.clamp(this.quarterScratchF, this.quarterScratchF);
    }

    private void runBlurPyramid() {
        // Each blur starts again from blurInput rather than the previous result, so the three
        // levels, radii about 4.5, 12.5 and 20.7, are independent. blurOutput is reused, so each
        // result is copied out before the next blur overwrites it.
        this.copyBytesToInts(this.blurInput, this.channelB);
        this.gaussianBlur(this.blurInput, this.blurOutput, 4.515f);
        this.copyBytesToInts(this.blurOutput, this.channelC);
        this.gaussianBlur(this.blurInput, this.blurOutput, 12.495f);
        this.copyBytesToInts(this.blurOutput, this.channelD);
        this.gaussianBlur(this.blurInput, this.blurOutput, 20.66f);
        this.copyBytesToInts(this.blurOutput, this.channelE);
        this.renderer.bindDetailA(this.channelB);
        this.renderer.bindDetailB(this.channelC);
        this.renderer.bindDetailC(this.channelD);
        this.renderer.bindDetailD(this.channelE);
    }

    /**
     * Uses gainBuffer, filled by runMergeStage, so it must run after that stage; the result lands
     * in finalBuffer.
     */
    private void runFinalStage() {
        this.renderer.setGainA(this.gainA);
        this.renderer.setGainB(this.gainB);
        this.renderer.applyGains();
        this.renderer.setFinalBuffer(this.finalBuffer);
        this.renderer.mergeGain(this.gainBuffer, this.finalBuffer);
    }

    /**
     * Working values copied from the selected preset by loadPreset before each enhance.
     */
    private int contrastLevel;
    private float curveCenter;
    private float curveSteepness;
    /**
     * The curve settings last written to the tables; -1 stands for none, a value no preset uses
     * since every preset centre and steepness is positive.
     */
    private float cachedCenter = -1.0f;
    private float cachedSteepness = -1.0f;

    /**
     * Rebuilds the 136-entry tables only when centre or steepness differs from the last build.
     */
    private void updateCurveTables() {
        if (this.curveCenter == this.cachedCenter && this.curveSteepness == this.cachedSteepness) {
            return;
        }
        this.cachedCenter = this.curveCenter;
        this.cachedSteepness = this.curveSteepness;

        double[] curve = new double[136];
        this.buildSigmoidCurve(curve, 136, 0.0, 1.0, this.cachedCenter, this.cachedSteepness);
        int[] indexA = new int[136];
        int[] indexB = new int[136];
        for (int i = 0; i < 136; i++) {
            // Rounds each curve value onto two scales, 0..15 and 0..256; the example value 0.353
            // gives (int) 5.795 = 5 and (int) 90.87 = 90.
            indexA[i] = (int) (curve[i] * 15.0 + 0.5);
            indexB[i] = (int) (curve[i] * 256.0 + 0.5);
        }
        // Only the first 136 entries of the full-size tables are written; the rest keep their
        // earlier contents.
        this.curveIndexA.copy1DRangeFrom(0, 136, indexA);
        this.curveIndexB.copy1DRangeFrom(0, 136, indexB);
    }

    /**
     * Passes halfScratchC, which runPipelineA bound as a temporary, and the curve tables, so it
     * runs after runPipelineA and updateCurveTables.
     */
    private void runContrastStage() {
        this.renderer.setContrast(this.contrastLevel);
        this.renderer.bindCurveA(this.curveIndexA);
        this.renderer.bindCurveB(this.curveIndexB);
        this.renderer.bindFullD(this.fullScratchD);
        this.renderer.bindHalfK(this.halfScratchK);
        this.renderer.bindHalfG(this.halfScratchG);
        this.renderer.bindHalfH(this.halfScratchH);
        this.renderer.mixContrast(this.halfScratchC, this.halfScratchK);
        this.renderer.runContrast();
        this.renderer.sharpenFull(this.fullScratchD, this.fullScratchD);
    }

    private float detailStrength;
    private float detailBlurRadius;
    private int enhanceMode;

    /**
     * Works on halfScratchB, bound as a temporary in runPipelineA, and leaves its result in
     * fullScratchG for the merge stage.
     */
    private void runDetailStage() {
        this.renderer.setEnhanceModeRaw(this.enhanceMode);
        this.renderer.bindHalfI(this.halfScratchI);
        this.renderer.bindFullG(this.fullScratchG);
        this.renderer.mixHalf(this.halfScratchB, this.halfScratchI);
        this.renderer.runBlurLevels();
        this.renderer.sharpenFull(this.fullScratchG, this.fullScratchG);
    }

    /**
     * Converts fullScratchG to bytes, blurs it with the preset radius (5 in every preset),
     * converts the blur back into outputBuffer and mixes it into gainBuffer for runFinalStage.
     */
    private void runMergeStage() {
        this.renderer.setDetail(this.detailStrength);
        this.renderer.copyIntsToBytes(this.fullScratchG, this.byteScratchA);
        this.gaussianBlur(this.byteScratchA, this.blurOutput, this.detailBlurRadius);
        this.renderer.copyBytesToInts(this.blurOutput, this.outputBuffer);
        this.renderer.bindOutput(this.outputBuffer);
        this.renderer.bindGain(this.gainBuffer);
        this.renderer.mixGain(this.fullScratchG, this.gainBuffer);
    }

    private Allocation outputBuffer;
    private Allocation gainBuffer;
    private Allocation finalBuffer;

    private double gainB;

    private double gainA;

    /**
     * Carries one frame through all stages on a pool thread; setInput must be called before
     * execution so the arrays and size are set.
     */
    private class EnhanceTask extends AsyncTask<Integer, Integer, Integer> {

        private byte[] input;
        private byte[] output;
        private int width;
        private int height;

        @Override
        protected Integer doInBackground(Integer... integers) {
            // The kernel table and buffers must exist before the curve tables are written and the
            // frame is uploaded.
            Enhancer.this.setupKernelLut(7);
            Enhancer.this.allocateBuffers(this.width, this.height);
            Enhancer.this.updateCurveTables();

            // The input array must hold at least width * height bytes.
            Enhancer.this.blurInput.copy2DRangeFrom(0, 0, this.height, this.width, this.input);

            Enhancer.this.runBlurPyramid();
            Enhancer.this.runPipelineA();
            Enhancer.this.runContrastStage();
            Enhancer.this.runDetailStage();
            Enhancer.this.runMergeStage();

            Enhancer.this.runFinalStage();
            // blurOutput is reused as the staging buffer for the final bytes copied to the caller.
            Enhancer.this.copyIntsToBytes(Enhancer.this.finalBuffer, Enhancer.this.blurOutput);

            Enhancer.this.blurOutput.copy2DRangeTo(0, 0, this.height, this.width, this.output);
            return 0;
        }

        public void setInput(byte[] input, int width, int height) {
            this.input = input;
            this.width = width;
            this.height = height;
            // Sized width * height so copy2DRangeTo can fill the whole frame.
            output = new byte[this.width * this.height];
        }

        public byte[] getOutput() {
            return output;
        }
    }

    /**
     * 0 means pass-through; 1 to 4 select a preset slot; setPresetIndex keeps the value within
     * 0..4.
     */
    private int presetIndex;

    /**
     * Called only when presetIndex is 1 to 4, so the slot index stays within 0..3.
     */
    private void loadPreset() {
        PresetParams preset = this.presets[this.presetIndex - 1];
        this.contrastLevel = preset.contrastLevel;
        this.curveCenter = preset.curveCenter;
        this.curveSteepness = preset.curveSteepness;
        this.enhanceMode = preset.enhanceMode;
        this.detailStrength = preset.detailStrength;
        this.detailBlurRadius = preset.detailBlurRadius;
        this.gainA = preset.gainA;
        this.gainB = preset.gainB;
    }

    /**
     * Synchronized so concurrent first calls create a single instance. setMode is called directly
     * because setEnhanceMode would skip mode 0, which equals the default currentMode, and leave
     * the slots empty.
     */
    public static synchronized Enhancer getInstance() {
        if (instance == null) {
            instance = new Enhancer();
            instance.setPresetIndex(0);
            instance.setMode(0);
        }
        return instance;
    }

    /**
     * The context backs every allocation and the blur script created later.
     */
    public void init(RenderScript rs, Renderer renderer) {
        this.renderScript = rs;
        this.renderer = renderer;
    }

    /**
     *
     * @param input input data
     * @param width input width
     * @param height input height
     * @return enhanced image, or null when enhancement failed
     */
    public byte[] enhance(byte[] input, int width, int height) {
        if (this.presetIndex == 0) {
            // Returns the caller's own array, not a copy.
            return input;
        }
        loadPreset();

        EnhanceTask task = new EnhanceTask();
        task.setInput(input, width, height);
        try {
            // get blocks until the task finishes, so enhance is synchronous; an exception thrown
            // in doInBackground reaches the catch below wrapped by get.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            task.get();
        } catch (Exception e) {
            // The output is still the zeroed buffer allocated in setInput, so no image is returned.
            return null;
        }

        return task.getOutput();
    }

    /**
     * @param preset index
     */
    public void setPresetIndex(int preset) {
        // Clamps to 0..4; for example 7 becomes 4 and -2 becomes 0.
        this.presetIndex = preset;
        if (this.presetIndex < 0) {
            this.presetIndex = 0;
        } else if (this.presetIndex > 4) {
            this.presetIndex = 4;
        }
    }

    /**
     *
     * @param enhanceType enhance type
     */
    public void setEnhanceMode(int enhanceType) {
        // Out-of-range types fall back to 0, and the presets are rebuilt only when the mode
        // changes, so repeating the current mode leaves the slots as they are.
        if (enhanceType < 0 || enhanceType > 2) enhanceType = 0;
        if (enhanceType != currentMode) setMode(enhanceType);
    }

    /**
     * Rebuilds all four preset slots; the switch picks contrast, curve and enhanceMode for each
     * mode, and case 2 fills its own detail strengths and returns early.
     */
    private void setMode(int enhanceType) {
        currentMode = enhanceType;
        Log.d("EEE", "xxxxxxxxxxxxxxx enhance mode: --- " + enhanceType + " --- ");

        PresetParams params;

        int contrast = 5;
        float center = 0.1f;
        float steepness = 3.5f;

        switch (enhanceType) {
        // Mode 0 and any out-of-range value use contrast 15, centre 0.2 and steepness 1.5; modes 1
        // and 2 keep the defaults of 5, 0.1 and 3.5.
        default:
            contrast = 15;
            center = 0.2f;
            steepness = 1.5f;

            params = new PresetParams();
            params.contrastLevel = contrast;
            params.curveCenter = center;
            params.curveSteepness = steepness;
            params.enhanceMode = 0;
            break;

        case 1:
            params = new PresetParams();
            params.contrastLevel = contrast;
            params.curveCenter = center;
            params.curveSteepness = steepness;
            params.enhanceMode = 1;
            break;

        case 2:
            params = new PresetParams();
            params.contrastLevel = contrast;
            params.curveCenter = center;
            params.curveSteepness = steepness;
            params.enhanceMode = 2;

            params.detailStrength = 1.2f;
            params.detailBlurRadius = 5.0f;
            params.gainA = 1.8f;
            params.gainB = 1.0f;

            // Each later slot raises detailStrength and lowers gainA, while detailBlurRadius stays 5
            // and gainB stays 1.
            this.storePreset(0, params);

            // The same params object is edited between stores; storePreset's copy keeps earlier
            // slots intact.
            params.detailStrength = 1.4f;
            params.gainA = 1.6f;
            this.storePreset(1, params);

            params.detailStrength = 1.6f;
            params.gainA = 1.3f;
            this.storePreset(2, params);

            params.detailStrength = 1.8f;
            params.gainA = 1.15f;
            this.storePreset(3, params);
            return;
        }

        // Reached by modes 0 and 1 only, since case 2 returns above.
        params.detailStrength = 1.0f;
        params.detailBlurRadius = 5.0f;
        params.gainA = 1.8f;
        params.gainB = 1.0f;

        // For modes 0 and 1, detailStrength rises from 1.0 to 1.3 across the four slots.
        this.storePreset(0, params);

        params.detailStrength = 1.1f;
        params.gainA = 1.6f;
        this.storePreset(1, params);

        params.detailStrength = 1.2f;
        params.gainA = 1.3f;
        this.storePreset(2, params);

        params.detailStrength = 1.3f;
        params.gainA = 1.15f;
        this.storePreset(3, params);
    }


}
