/*
 * Turns ultrasound packets into bitmaps with ScriptRenderer objects cached per probe code and
 * mode. There is one pipeline per app id, but the RenderScript context and kernel given to init
 * are static and shared by every renderer built later. configure fixes the sizes once; renderFrame
 * then selects the packet's renderer and draws its raw data, and mapPoint and getSampleSpacing use
 * whichever renderer was selected last. Grey color maps are built from a probe's lookup table and
 * cached by probe code.
 */
package ultrasound.imaging;

import android.graphics.Bitmap;
import android.support.v8.renderscript.RenderScript;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uses rendering scripts to produce bitmaps from ultrasound packets
 *
 */

public class ImagePipeline {

    protected static RenderScript renderScript;
    protected static ScriptKernel scriptKernel;

    /**
     * Input size, fixed by the first successful configure call; zero means not yet configured.
     */
    protected int inputWidth;
    protected int inputHeight;
    protected int fitMode;
    /**
     * Input height divided by output height: 1 for inputs up to 640x480 in area, larger when the
     * output is shrunk.
     */
    protected float scale;

    protected ScriptRenderer processor;
    protected Map<String, ScriptRenderer> cachedProcessors = new HashMap<String, ScriptRenderer>();
    protected Map<String, Bitmap> colorMaps = new HashMap<String, Bitmap>();

    protected int outputWidth;
    protected int outputHeight;

    private static Map<String, ImagePipeline> instances = new HashMap<String, ImagePipeline>();
    protected static Bitmap blankBitmap = null;
    protected static Bitmap blankBitmapLarge = null;

    /**
     * Returns null for a null id, otherwise the pipeline stored under the id, creating it on the
     * first request.
     */
    public static ImagePipeline getInstance( String appId ) {
        if ( appId == null ) return null;
        ImagePipeline instance = instances.get ( appId );
        if ( instance == null ) {
            instance = new ImagePipeline();
            instances.put( appId, instance );
        }
        return instance;
    }

    public static void init( RenderScript rs, ScriptKernel kernel ) {
        renderScript = rs;
        scriptKernel = kernel;
    }

    public float getScale() {
        return scale;
    }

    public Bitmap renderFrame( Packet input ) {

        selectProcessor( input );

        return processor.renderBitmap( input.rawData );
    }

    public Bitmap buildColorMap( ExamConfig probeConfig ) {

        String code = ( probeConfig != null ) ? probeConfig.code : "UNKOWN_PROBE";
        Bitmap result = colorMaps.get( code );

        if ( result == null ) {
            int[] pixels = new int[256];
            int i;
            int level;

            if ( probeConfig == null ) {
                for( i = 0; i < pixels.length; i++ ) {
                    level =  i;
                    // Builds opaque grey: subtracting 0x1000000 sets the alpha byte to 0xFF. For
                    // example, level=128 gives 0xFF808080. The table is stored reversed.
                    pixels[255-i] = (level<<16) - 0x1000000 + (level<<8) + level;
                }
            } else {
                for( i = 0; i < pixels.length; i++ ) {
                    // Lookup entries are divided by 256, so an entry of 32768 gives level 128.
                    level =  probeConfig.settings.lut[i]/256;
                    pixels[255-i] = (level<<16) - 0x1000000 + (level<<8) + level;
                }
            }
            // A 1x256 bitmap whose first row holds the last level, 255 for the plain ramp, because
            // the fill is reversed.
            result = Bitmap.createBitmap( pixels ,1, 256, Bitmap.Config.ARGB_8888 );
            colorMaps.put( code, result );
        }
        return result;
    }

    /**
     * Reads x as line and y as sample and needs a renderer already selected; multiplying by scale
     * turns output pixels back into input size, so with scale 2 the point (100, 50) becomes (200,
     * 100).
     */
    public Vector2 mapPoint( Vector2 input ) {
        ScriptRenderer.PolarCoord coord = new ScriptRenderer.PolarCoord();
        coord.line = input.x;
        coord.sample = input.y;
        ScriptRenderer.Point point = processor.mapPoint( coord );

        Vector2 result = new Vector2();
        result.x = (float) ( point.x * scale );
        result.y = (float) ( point.y * scale );
        return result;
    }

    public static class Vector2 implements Serializable {
        public float x = 0.0f;
        public float y = 0.0f;
    }

    /**
     * Each renderer is configured with the output size and fit mode set when it is built, then
     * reused for the same code and mode.
     */
    protected ScriptRenderer getProcessor( ExamConfig probeConfig, int mode ) {
        String code = probeConfig.getCode() + "_" + mode;
        ScriptRenderer processor = cachedProcessors.get( code );
        if ( processor == null ) {
            processor = new ScriptRenderer();
            processor.init( renderScript, scriptKernel );
            ExamConfig.ProfileSettings settings = probeConfig.getSettings( mode );
            processor.configure(
                    settings.frequency,
                    settings.fieldOfView,
                    settings.getSpeedFor(mode),
                    settings.lines,
                    settings.samples,
                    outputWidth,
                    outputHeight,
                    settings.depthLimits[mode],
                    settings.lut,
                    fitMode
            );
            if ( probeConfig.isInverted() ) {
                processor.createShiftedTables();
            }
            cachedProcessors.put( code, processor );
            String cleanCode = probeConfig.getCode() + "_"; // take off the mode
            // Past four cached renderers, drops each one whose key lacks this probe's code prefix,
            // keeping its other modes; with P_0, P_1, Q_0 and Q_1 cached and P_2 added, both Q
            // entries go.
            if ( cachedProcessors.size() > 4 ) {
                Iterator<Map.Entry<String, ScriptRenderer>> it = cachedProcessors.entrySet().iterator();
                while( it.hasNext() ) {
                    Map.Entry<String, ScriptRenderer> entry = it.next();
                    String key = entry.getKey();
                    if ( !key.startsWith( cleanCode ) ) {
                        it.remove();
                    }
                }
            }
        }
        return processor;
    }

    public boolean configure( int width, int height ) {
        return configureWithFitMode( width, height, 0 );
    }

    /**
     * Only the first call with positive sizes stores anything; later calls return true without
     * change, and non-positive sizes return false.
     */
    public boolean configureWithFitMode( int width, int height, int fitMode ) {
        if ( inputWidth > 0 && inputHeight > 0 ) {
            return true; // Can only configure the first time
        } else {
            if ( width > 0 && height > 0 ) {
                inputWidth = width;
                inputHeight = height;

                if (( inputWidth * inputHeight ) <= (640*480) ) {
                    outputWidth = inputWidth;
                    outputHeight = inputHeight;

                    scale = (float) inputHeight / (float) outputHeight;
                } else {
                    // Shrinks to about 640x480 in area while keeping the aspect ratio: 1280x960
                    // gives factor 2, output 640x480 and scale 2.
                    float factor = (float) Math.sqrt(( (float) inputWidth * inputHeight ) / (640.0f * 480.0f));
                    outputWidth = (int) (inputWidth / factor + 0.5);
                    outputHeight = (int) (inputHeight / factor + 0.5);
                    scale = (float) inputHeight / (float) outputHeight;
                }

                // Rounds the width up to even, e.g. 641 to 642; scale is taken from the heights,
                // so it is unaffected.
                outputWidth = ((( outputWidth + 1 ) / 2 ) * 2); // Must be even number

                this.fitMode = fitMode;

                return true;
            }
            return false;
        }
    }

    public float getSampleSpacing() {
        if ( processor != null) {
            // With scale 2, a renderer spacing of 0.4 gives 0.2; before any renderer is selected,
            // a fixed 0.2 is returned.
            return (float) processor.mmPerPixel / scale;
        }
        return 0.2f;
    }

    public void selectProcessor( Packet input ) {
        processor = getProcessor( input.examConfig, input.mode );
    }

}
