/*
 * Checks that ParamMap.extractParams takes the dash options it recognises out of the argument list
 * and leaves every other argument in order. It also checks that the typed getters read those
 * values, or return the given default when an option was not passed.
 */
package rennovel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.siteminder.util.NormalTaskFailedException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ParamMapTest
{
	/**
	 * extractParams changes the list it is given in place, and the first test inspects that list
	 * afterwards.
	 */
	static ParamMap extract(ArrayList<String> args)
	{
		ParamMap paramMap = new ParamMap();
		paramMap.extractParams(args);
		return paramMap;
	}

	@Test
	public void optionsAreTakenOutAndFileNamesLeft()
	{
		ArrayList<String> args = new ArrayList<String>(Arrays.asList("-c5000", "-y", "trace.log",
				"-step:500", "-trace:no", "-x"));
		ParamMap paramMap = extract(args);

		// The unrecognised -x stays behind with the file name. A bare -y reads as true, and
		// -trace:no as false.
		assertEquals(Arrays.asList("trace.log", "-x"), args);
		assertEquals(5000, paramMap.getParamAsInt(ParamsNames.CutoffTime, -1));
		assertEquals(500, paramMap.getParamAsInt(ParamsNames.TimeStep, -1));
		assertTrue(paramMap.getParamAsBoolean(ParamsNames.AssumeYes, false));
		assertFalse(paramMap.getParamAsBoolean(ParamsNames.RunTraceMemory, true));
		// An option that was not passed returns the default supplied by the caller.
		assertTrue(paramMap.getParamAsBoolean(ParamsNames.AddReportPrefix, true));
		assertEquals(".", paramMap.getParam(ParamsNames.RunDir, "."));
	}

	@Test
	public void theLetterSIsTheTimeStep()
	{
		// -s250 sets the time step, while -split, which starts with the same letter, is a flag of
		// its own.
		ParamMap paramMap = extract(new ArrayList<String>(Arrays.asList("-s250", "-split")));
		assertEquals(250, paramMap.getParamAsInt(ParamsNames.TimeStep, -1));
		assertTrue(paramMap.getParamAsBoolean(ParamsNames.SplitThreads, false));
	}

	@Test
	public void badNumberNamesTheOption()
	{
		ParamMap paramMap = extract(new ArrayList<String>(Arrays.asList("-cutoff:ten")));
		try
		{
			paramMap.getParamAsInt(ParamsNames.CutoffTime, -1);
			fail();
		}
		catch (NormalTaskFailedException e)
		{
			// A value that does not parse throws NormalTaskFailedException, whose message names
			// the option as typed, instead of quietly returning the default.
			assertTrue(e.getMessage(), e.getMessage().contains("-cutoff:"));
		}
	}
}
