/*
 * Maps raw scan-line bytes onto a fan-shaped output bitmap using a ScriptKernel running over
 * RenderScript allocations. init() supplies the context and the kernel. configure() derives the
 * scale per sample and per pixel and the apex origin from the sector geometry, sizes the bitmaps
 * and allocations, loads a 256-entry lookup and runs the main kernel into lutMain. renderBitmap()
 * then copies each frame into the input allocation and has the kernel fill outputBitmap. Every
 * kernel step runs on the AsyncTask thread pool, but the caller blocks on get(), so the steps run
 * strictly one after another.
 */
package ultrasound.imaging;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;

/**
 * Renders a sector (fan) image from raw scan lines using a RenderScript kernel; configure() must
 * run after init() and before createShiftedTables() or renderBitmap().
 */
public class ScriptRenderer
{
	/**
	 * Position in output-bitmap pixels, as doubles; mapPoint() returns one and origin stores the
	 * sector apex in one.
	 */
	public static class Point
	{
		double x;
		double y;
	}
	
	/**
	 * Input position as a sample index along a scan line and a line index across the sector;
	 * fractional values pass straight through mapPoint().
	 */
	public static class PolarCoord
	{
		double sample;
		double line;
	}
	
	public static int[][] paletteA = 
		{
			{ 0, 2, 159 }, 
			{ 0, 8, 160 }, 
			{ 0, 14, 160 }, 
			{ 0, 20, 161 }, 
			{ 0, 27, 162 }, 
			{ 0, 33, 163 }, 
			{ 0, 40, 164 }, 
			{ 0, 47, 165 }, 
			{ 0, 54, 166 }, 
			{ 0, 61, 167 }, 
			{ 0, 67, 168 }, 
			{ 0, 72, 168 }, 
			{ 0, 77, 169 }, 
			{ 0, 82, 170 }, 
			{ 0, 87, 171 }, 
			{ 0, 92, 172 }, 
			{ 0, 97, 173 }, 
			{ 0, 102, 173 }, 
			{ 0, 107, 173 }, 
			{ 0, 112, 173 }, 
			{ 0, 117, 173 }, 
			{ 0, 121, 173 }, 
			{ 0, 126, 173 }, 
			{ 0, 131, 173 }, 
			{ 0, 136, 173 }, 
			{ 0, 141, 173 }, 
			{ 0, 145, 173 }, 
			{ 0, 150, 173 }, 
			{ 0, 155, 173 }, 
			{ 0, 160, 173 }, 
			{ 0, 165, 173 }, 
			{ 0, 169, 173 }, 
			{ 0, 172, 171 }, 
			{ 0, 173, 167 }, 
			{ 0, 173, 162 }, 
			{ 0, 173, 157 }, 
			{ 0, 173, 152 }, 
			{ 0, 173, 148 }, 
			{ 0, 173, 143 }, 
			{ 0, 173, 138 }, 
			{ 0, 173, 133 }, 
			{ 0, 173, 128 }, 
			{ 0, 173, 124 }, 
			{ 0, 173, 119 }, 
			{ 0, 173, 114 }, 
			{ 0, 173, 109 }, 
			{ 0, 173, 104 }, 
			{ 0, 173, 100 }, 
			{ 0, 173, 95 }, 
			{ 0, 173, 90 }, 
			{ 0, 173, 85 }, 
			{ 0, 173, 80 }, 
			{ 0, 173, 76 }, 
			{ 0, 173, 71 }, 
			{ 0, 173, 66 }, 
			{ 0, 173, 61 }, 
			{ 0, 173, 56 }, 
			{ 0, 173, 52 }, 
			{ 0, 173, 47 }, 
			{ 0, 173, 43 }, 
			{ 1, 173, 39 }, 
			{ 3, 173, 35 }, 
			{ 5, 173, 32 }, 
			{ 6, 173, 31 }
		};
	
	public static int[][] paletteB = 
		{
			{ 132, 2, 0 }, 
			{ 134, 4, 0 }, 
			{ 139, 8, 0 }, 
			{ 144, 12, 0 }, 
			{ 148, 17, 0 }, 
			{ 150, 22, 0 }, 
			{ 151, 27, 0 }, 
			{ 152, 32, 0 }, 
			{ 153, 37, 0 }, 
			{ 154, 42, 0 }, 
			{ 155, 46, 0 }, 
			{ 156, 49, 0 }, 
			{ 157, 51, 0 }, 
			{ 158, 53, 0 }, 
			{ 159, 55, 0 }, 
			{ 160, 57, 0 }, 
			{ 161, 59, 0 }, 
			{ 162, 62, 0 }, 
			{ 163, 64, 0 }, 
			{ 164, 66, 0 }, 
			{ 165, 68, 0 }, 
			{ 166, 70, 0 }, 
			{ 167, 72, 0 }, 
			{ 168, 74, 0 }, 
			{ 169, 76, 0 }, 
			{ 170, 79, 0 }, 
			{ 171, 81, 0 }, 
			{ 172, 84, 1 }, 
			{ 172, 87, 3 }, 
			{ 173, 90, 4 }, 
			{ 174, 92, 5 }, 
			{ 175, 95, 6 }, 
			{ 176, 98, 8 }, 
			{ 177, 101, 9 }, 
			{ 178, 103, 10 }, 
			{ 179, 106, 12 }, 
			{ 180, 109, 13 }, 
			{ 181, 112, 14 }, 
			{ 182, 114, 16 }, 
			{ 183, 117, 17 }, 
			{ 184, 120, 18 }, 
			{ 185, 123, 20 }, 
			{ 186, 125, 21 }, 
			{ 187, 128, 22 }, 
			{ 188, 131, 24 }, 
			{ 189, 133, 25 }, 
			{ 190, 136, 27 }, 
			{ 191, 139, 28 }, 
			{ 192, 141, 30 }, 
			{ 193, 144, 31 }, 
			{ 194, 146, 33 }, 
			{ 195, 149, 34 }, 
			{ 196, 151, 36 }, 
			{ 197, 154, 37 }, 
			{ 198, 157, 39 }, 
			{ 199, 159, 40 }, 
			{ 200, 162, 42 }, 
			{ 201, 164, 43 }, 
			{ 202, 167, 45 }, 
			{ 203, 169, 46 }, 
			{ 204, 171, 48 }, 
			{ 205, 174, 50 }, 
			{ 206, 176, 51 }, 
			{ 207, 179, 53 }
		};
	
	public static int[][] paletteC = 
		{
			{ 145, 13, 0 }, 
			{ 146, 13, 0 }, 
			{ 147, 14, 0 }, 
			{ 149, 14, 0 }, 
			{ 151, 15, 0 }, 
			{ 152, 16, 0 }, 
			{ 154, 16, 0 }, 
			{ 155, 17, 0 }, 
			{ 157, 17, 0 }, 
			{ 159, 18, 0 }, 
			{ 160, 19, 0 }, 
			{ 162, 19, 0 }, 
			{ 164, 21, 0 }, 
			{ 166, 22, 0 }, 
			{ 168, 22, 0 }, 
			{ 169, 24, 0 }, 
			{ 171, 25, 0 }, 
			{ 172, 26, 0 }, 
			{ 174, 26, 0 }, 
			{ 176, 28, 0 }, 
			{ 178, 29, 0 }, 
			{ 180, 30, 0 }, 
			{ 181, 32, 0 }, 
			{ 183, 32, 0 }, 
			{ 185, 34, 0 }, 
			{ 187, 34, 0 }, 
			{ 189, 36, 0 }, 
			{ 191, 38, 0 }, 
			{ 193, 39, 0 }, 
			{ 195, 40, 0 }, 
			{ 197, 41, 0 }, 
			{ 198, 43, 0 }, 
			{ 199, 44, 0 }, 
			{ 200, 46, 0 }, 
			{ 201, 47, 0 }, 
			{ 202, 48, 0 }, 
			{ 203, 50, 0 }, 
			{ 204, 52, 0 }, 
			{ 205, 54, 0 }, 
			{ 206, 56, 0 }, 
			{ 207, 58, 0 }, 
			{ 207, 60, 0 }, 
			{ 208, 62, 0 }, 
			{ 209, 64, 0 }, 
			{ 209, 66, 0 }, 
			{ 210, 68, 0 }, 
			{ 211, 70, 0 }, 
			{ 211, 72, 0 }, 
			{ 212, 74, 0 }, 
			{ 212, 76, 0 }, 
			{ 213, 78, 0 }, 
			{ 214, 80, 0 }, 
			{ 214, 82, 0 }, 
			{ 215, 84, 0 }, 
			{ 216, 86, 0 }, 
			{ 216, 88, 0 }, 
			{ 217, 90, 0 }, 
			{ 217, 92, 0 }, 
			{ 217, 94, 0 }, 
			{ 218, 96, 0 }, 
			{ 219, 98, 0 }, 
			{ 220, 100, 0 }, 
			{ 220, 102, 0 }, 
			{ 221, 104, 0 }, 
			{ 221, 106, 0 }, 
			{ 222, 108, 0 }, 
			{ 222, 110, 0 }, 
			{ 223, 112, 0 }, 
			{ 224, 114, 0 }, 
			{ 225, 116, 0 }, 
			{ 225, 118, 0 }, 
			{ 225, 120, 0 }, 
			{ 226, 122, 0 }, 
			{ 227, 124, 0 }, 
			{ 227, 126, 0 }, 
			{ 228, 128, 0 }, 
			{ 228, 130, 0 }, 
			{ 229, 132, 0 }, 
			{ 229, 134, 0 }, 
			{ 229, 136, 0 }, 
			{ 230, 138, 0 }, 
			{ 230, 140, 0 }, 
			{ 231, 142, 0 }, 
			{ 231, 144, 0 }, 
			{ 231, 146, 0 }, 
			{ 232, 148, 0 }, 
			{ 232, 150, 0 }, 
			{ 233, 152, 0 }, 
			{ 233, 154, 0 }, 
			{ 233, 156, 0 }, 
			{ 233, 159, 0 }, 
			{ 234, 163, 0 }, 
			{ 235, 167, 0 }, 
			{ 235, 170, 0 }, 
			{ 236, 174, 0 }, 
			{ 237, 178, 0 }, 
			{ 237, 182, 0 }, 
			{ 238, 186, 0 }, 
			{ 239, 191, 0 }, 
			{ 239, 195, 0 }, 
			{ 240, 199, 0 }, 
			{ 241, 203, 0 }, 
			{ 241, 207, 0 }, 
			{ 241, 211, 0 }, 
			{ 241, 216, 0 }, 
			{ 241, 220, 0 }, 
			{ 241, 224, 0 }, 
			{ 241, 228, 0 }, 
			{ 241, 233, 0 }, 
			{ 241, 233, 0 }, 
			{ 242, 235, 0 }, 
			{ 242, 237, 0 }, 
			{ 243, 241, 0 }, 
			{ 243, 243, 0 }, 
			{ 243, 243, 0 }, 
			{ 244, 244, 0 }, 
			{ 244, 244, 0 }, 
			{ 245, 245, 0 }, 
			{ 245, 245, 0 }, 
			{ 246, 246, 0 }, 
			{ 246, 246, 5 }, 
			{ 247, 247, 10 }, 
			{ 247, 247, 16 }, 
			{ 247, 247, 22 }, 
			{ 248, 248, 30 }, 
			{ 249, 249, 36 }, 
			{ 250, 250, 42 }, 
			{ 251, 251, 48 }
		};
	
	/**
	 * Hands the geometry from configure() to the kernel as floats, then runs the main kernel with
	 * lutMain as both its input and its output.
	 */
	private class RenderTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params)
		{
			scriptKernel.configure(width, height, (float)radius, (float)sweepAngle, (float)mmPerPixel, (float)mmPerSample, (float)origin.x, (float)origin.y);
			
			scriptKernel.runKernel(lutMain.getAllocation(), lutMain.getAllocation());
			
			return 0;
		}
	}
	
	/**
	 * Has the kernel fill outputAllocation from lutMain, then copies that into outputBitmap, so
	 * renderBitmap() returns the same bitmap object each frame.
	 */
	private class CopyOutputTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params)
		{
			scriptKernel.copyOutput(lutMain.getAllocation(), outputAllocation);
			outputAllocation.copyTo(outputBitmap);
			return 0;
		}
	}
	
	/**
	 * Runs the offset kernel in place on each of the four tables with shifts of -7, 7, -12 and 12.
	 * setOffset() is called before each run because the kernel holds one offset at a time.
	 */
	private class ApplyTablesTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params)
		{
			scriptKernel.setOffset(-7);
			scriptKernel.runOffsetKernel(lutRed.getAllocation(), lutRed.getAllocation());
			
			scriptKernel.setOffset(7);
			scriptKernel.runOffsetKernel(lutGreen.getAllocation(), lutGreen.getAllocation());
			
			scriptKernel.setOffset(-12);
			scriptKernel.runOffsetKernel(lutBlue.getAllocation(), lutBlue.getAllocation());
			
			scriptKernel.setOffset(12);
			scriptKernel.runOffsetKernel(lutAlpha.getAllocation(), lutAlpha.getAllocation());
			
			return 0;
		}
	}
	
	private class PlaceholderTaskA extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params)
		{
			throw new AbstractMethodError();
		}
	}
	
	private class PlaceholderTaskB extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params)
		{
			throw new AbstractMethodError();
		}
	}
	
	private RenderScript renderScript;
	private ScriptKernel scriptKernel;
	
	protected LookupTable lutRed;
	protected LookupTable lutGreen;
	protected LookupTable lutBlue;
	protected LookupTable lutAlpha;
	protected LookupTable lutMain;
	
	protected Bitmap tempBitmap;
	protected Bitmap outputBitmap;
	
	protected Allocation inputAllocation;
	protected Allocation outputAllocation;
	protected Allocation tempAllocation;
	protected Allocation lookupAllocation;
	
	private RenderTask renderTask = null;
	private CopyOutputTask copyTask = null;
	private PlaceholderTaskA taskA = null;
	private PlaceholderTaskB taskB = null;
	
	private int pendingCount = 0;
	
	protected double radius = 0.0;
	protected double sweepAngle = 0.0;
	/**
	 * Scale factors set by configure(); mapPoint() divides by mmPerPixel, so configure() must run
	 * before mapPoint() is used.
	 */
	protected double mmPerPixel;
	protected double speed = 0.0;
	protected double mmPerSample;
	
	/**
	 * height is the number of samples per line and width the number of scan lines; each input
	 * frame holds width*height bytes.
	 */
	protected int height = 0;
	protected int width = 0;
	protected int outputWidth = 0;
	protected int outputHeight = 0;
	protected int depthLimit = 0;
	protected int channelCount = 0;
	
	private double sinRotation = Math.sin(0);
	private double cosRotation = Math.cos(0);
	
	private int stepIndex = 0;
	
	private double sinTilt = Math.sin(0);
	private double cosTilt = Math.cos(0);
	private double tanTilt = Math.tan(0);
	
	protected int[] lookupValues = null;
	
	/**
	 * Sector apex in output pixels: centred horizontally, and above row 0 (negative y) for a
	 * positive radius.
	 */
	protected Point origin = new Point();
	
	public Bitmap renderBitmap(byte[] input)
	{
		try
		{
			// The input must hold at least width*height bytes; the kernel's input, width and
			// height are set again before the copy task runs.
			inputAllocation.copy1DRangeFrom(0, (width * height), input);
			scriptKernel.setInput(inputAllocation);
			scriptKernel.setWidth(width);
			scriptKernel.setHeight(height);
			
			CopyOutputTask task = new CopyOutputTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			
			// Blocks until the copy is done, so the bitmap is filled before it is returned.
			task.get();
		}
		catch(Exception e) {}
		
		// After any exception the bitmap is returned as it stands, which is null if configure()
		// never created it.
		return outputBitmap;
	}
	
	/**
	 * Maps a sample (coord.sample along a line, coord.line as a column index) to pixel
	 * coordinates in the output bitmap.
	 */
	public Point mapPoint(PolarCoord coord)
	{
		// Distance from the apex in output pixels: sample depth times mmPerSample, plus the
		// radius, divided by mmPerPixel.
		double dist = (((coord.sample) * mmPerSample) + radius) / mmPerPixel;
		
		// Negating keeps the distance positive for a negative radius. For example, radius -20 at
		// sample 0 gives 20/mmPerPixel, and y is mirrored below.
		if(radius < 0.0) dist = -dist;
		
		double angle = (sweepAngle / (width - 1)) * (coord.line - (width - 1) / 2.0);
		
		double x = dist * Math.sin(angle);
		double y = dist * Math.cos(angle);
		
		Point pt = new Point();
		
		pt.x = x + origin.x;
		pt.y = (y + origin.y);
		
		if(radius < 0.0) pt.y = -y + origin.y;
		
		return pt;
	}
	
	public void init(RenderScript script, ScriptKernel kernel)
	{
		renderScript = script;
		scriptKernel = kernel;
	}
	
	/**
	 * Creates the four tables at the output size and waits for them to be shifted; returns false
	 * after a failure, which is also printed.
	 */
	public boolean createShiftedTables()
	{
		try
		{
			// The tables take outputWidth and outputHeight, which stay 0 until configure() sets
			// them.
			lutRed = LookupTable.create2D(renderScript, outputWidth, outputHeight);
			lutGreen = LookupTable.create2D(renderScript, outputWidth, outputHeight);
			lutBlue = LookupTable.create2D(renderScript, outputWidth, outputHeight);
			lutAlpha = LookupTable.create2D(renderScript, outputWidth, outputHeight);
			
			ApplyTablesTask task = new ApplyTablesTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			// get() rethrows a failure inside the task as an exception, which the catch below
			// turns into false.
			task.get();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Sets the sector geometry and output size, then rebuilds the allocations and runs the main
	 * kernel; returns false when that fails.
	 */
	public boolean configure(double radius, double sweepAngle, double speed, int width, int height, int outputWidth, int outputHeight, 
		int depthLimit, int[] lut, int fitMode)
	{
		this.radius = radius;
		this.sweepAngle = sweepAngle;
		this.speed = speed;
		this.width = width;
		this.height = height;
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
		this.depthLimit = depthLimit;
		
		scriptKernel.setOutputWidth(this.outputWidth);
		scriptKernel.setOutputHeight(outputHeight);
		
		this.channelCount = 4;
		
		// With speed 78000 this gives 10.0 per sample; speed 0 gives infinity.
		this.mmPerSample = 780000.0 / this.speed;
		
		// Total sector depth: the arc sag radius * (1 - cos(sweep/2)) plus the sample depth
		// depthLimit * mmPerSample.
		double depth = (this.radius * (1.0 - Math.cos(this.sweepAngle / 2.0))) + this.depthLimit * this.mmPerSample;
		
		// For a negative radius the depth is recomputed. distA is the sample depth and distB the
		// sag of an arc whose radius is |radius| - distA; for example, radius -100 and a sample
		// depth of 50 give 50 + 50*(1-cos(sweep/2)).
		if(this.radius < 0.0)
		{
			double distA = this.depthLimit * this.mmPerSample;
			double distB = ((-this.radius) - distA) * (1.0 - Math.cos(this.sweepAngle / 2.0));
			
			depth = distA + distB;
		}
		
		// The height sets the scale: for example, a depth of 57 over outputHeight 570 gives 0.1
		// per pixel.
		this.mmPerPixel = depth / this.outputHeight;
		
		// Widen the scale so the full sector width, at its deepest arc, fits into the output columns
		if(fitMode == 1)
		{
			// sectorWidth is the chord at the deepest arc. mmPerPixel only ever grows here, so a
			// wide sector then no longer fills the full height.
			double sectorWidth = ((this.radius + this.depthLimit * this.mmPerSample) * Math.sin(this.sweepAngle / 2.0)) * 2.0;
			
			if(sectorWidth > (this.mmPerPixel * this.outputWidth))
			{
				this.mmPerPixel = sectorWidth / this.outputWidth;
			}
		}
		
		// For example, outputWidth 640 gives x 319.5. This y puts sample 0 of the two outermost
		// lines, at plus or minus sweep/2, exactly on row 0.
		this.origin.x = (this.outputWidth - 1) / 2.0;
		this.origin.y = (-this.radius * Math.cos(this.sweepAngle / 2.0)) / this.mmPerPixel;
		
		if(this.radius < 0.0)
		{
			// With a negative radius, sample 0 of the centre line lands on row 0 instead.
			this.origin.y = (-this.radius) / this.mmPerPixel;
		}
		
		try
		{
			// Bitmaps and their allocations are reused while the output size is unchanged; the two
			// branches below rebuild them only on first use or after a resize.
			if(outputBitmap == null)
			{
				outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
				outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
				
				tempBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
				tempAllocation = Allocation.createFromBitmap(renderScript, tempBitmap);
			}
			else if((outputBitmap.getWidth() != this.outputWidth) || (outputBitmap.getHeight() != this.outputHeight))
			{
				outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
				outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
				
				tempBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
				tempAllocation = Allocation.createFromBitmap(renderScript, tempBitmap);
			}
			
			// The input allocation, the lookup allocation and lutMain are rebuilt on every call,
			// even when the sizes match.
			inputAllocation = Allocation.createSized(renderScript, Element.U8(renderScript), (this.width * this.height));
			scriptKernel.setInput(inputAllocation);
			
			lookupAllocation = Allocation.createSized(renderScript, Element.U32(renderScript), 256);
			// lut must hold at least 256 entries.
			lookupAllocation.copy1DRangeFrom(0, 256, lut);
			scriptKernel.setLookup(lookupAllocation);
			
			lutMain = LookupTable.create2D(renderScript, this.outputWidth, this.outputHeight);
			
			renderTask = new RenderTask();
			renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			// Blocks until the main kernel has run; a failure there makes configure() return false
			// through the catch.
			renderTask.get();
		}
		catch(Exception e) { return false; }
		
		return true;
	}
}
