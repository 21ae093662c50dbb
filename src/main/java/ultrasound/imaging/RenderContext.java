/*
 * Holds a RenderScript context and a kernel in static fields set by setContext(), along with a
 * static list of byte arrays shared process-wide.
 */
package ultrasound.imaging;

import android.support.v8.renderscript.RenderScript;

import java.util.ArrayList;
import java.util.List;

public class RenderContext
{
	public static List<byte[]> packets = new ArrayList<>();
	
	private static ScriptKernel kernel;
	private static RenderContext instance = null;
	private static RenderScript renderScript = null;
	
	public static void setContext(RenderScript script, ScriptKernel scriptKernel)
	{
		renderScript = script;
		kernel = scriptKernel;
	}
}
