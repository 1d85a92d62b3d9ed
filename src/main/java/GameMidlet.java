/*
 * Reads the JAD properties once on the first start to set the demo and purchase flags and the
 * language options, creates the game canvas, and on later starts resumes it. The static helpers
 * load a numbered string table for the current language and break text into lines that fit a pixel
 * width. Line wrapping keeps all its state in static fields: wrapText resets them, feeds every
 * character to appendWrapChar, then ends with a '|' marker. Because that state is shared, only one
 * wrap may run at a time.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    private static Display display;
    public static GameCanvas gameCanvas;
    public static MIDlet midlet;
	public static boolean showFps = false;
	public static String hoUrl = null;
	public static boolean demo = true;
	public static boolean exitOnBuy = false;
	public static boolean menuOnBuy = false;
	public static boolean labelMatched = false;
	public static boolean efigsEnabled = true;
    
    static
    {
        new Random(System.currentTimeMillis());
    }
    
    public GameMidlet()
    {
        midlet = this;
    }

    protected void startApp()
    {
        if(gameCanvas == null)
        {
            // Load App-Properties
    		String value;
    		if ((value = getAppProperty("ShowFPS")) != null)
    			showFps = value.equals("true");
    		// A URL of five characters or fewer is ignored, so hoUrl stays null and both buy flags
    		// below stay false.
    		if ((value = getAppProperty("HO-URL")) != null && value.length() > 5)
    			hoUrl = value;
    		if ((value = getAppProperty("HO-EFIGS")) != null)
    			efigsEnabled = !value.equals("off");
    		
    		if ((value = getAppProperty("HO-Demo")) != null)
    			demo = !value.equals("false");
    		
    		// Demo builds only need a purchase URL to get the menu buy entry. Full builds read
    		// HO-BuySetup case-insensitively, and both words may be present, so "Menu,Exit" sets
    		// both flags.
    		if (demo)
    		{
    			if (hoUrl != null)
    				menuOnBuy = true;
    		}
    		else
    		{
	    		if ((value = getAppProperty("HO-BuySetup")) != null && hoUrl != null)
	    		{
	    			value = value.toLowerCase();
	    			if (value.indexOf("menu") >= 0)
	    				menuOnBuy = true;
	    			if (value.indexOf("exit") >= 0)
	    				exitOnBuy = true;
	    		}
	    		// The label counts as matched when it contains this digit sequence anywhere, and
	    		// this check runs only for non-demo builds.
	    		if ((value = getAppProperty("HO-Label")) != null && value.indexOf("2345678901234567890") != -1)
	    			labelMatched = true;
    		}
            
            // Initialize GameCanvas
            display = Display.getDisplay(this);
            // gameCanvas is static and is set only here, so any later startApp takes the resume
            // branch instead of building a new canvas.
            gameCanvas = new GameCanvas(false, true, this);
            display.setCurrent(gameCanvas);
        }
        else
        {
            gameCanvas.resumeGame();
        }
    }

    protected void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    protected void pauseApp()
    {
        gameCanvas.pauseGame();
    }

    public static void showAlert(String text)
    {
        Alert alert = new Alert("Message", text, null, AlertType.INFO);
        alert.setTimeout(10000);
        display.setCurrent(alert);
        // Blocks the caller for the alert's ten-second timeout, then asks the platform to end the
        // MIDlet.
        GameCanvas.sleep(10000);
        midlet.notifyDestroyed(); 
    }
    
	/**
	 * Nulls each slot before removing them all, running a collection after each step to free
	 * memory as it goes.
	 */
	public static void clearVector(Vector vec)
	{
		if (vec != null)
		{
			for (int i = 0; i < vec.size(); i++)
			{
				vec.setElementAt(null, i);
				System.gc();
			}
			vec.removeAllElements();
			System.gc();
		}
	}
	
	public static void clearArray(Object[] arr)
	{
		if (arr != null)
		{
			for (int i = 0; i < arr.length; i++)
			{
				arr[i] = null;
				System.gc();
			}
		}
	}
	

	public static String[] texts = null;
	public static int languageIndex = 0;
	private static String[] languageFiles = 
	{
		"/english.mu8",
		"/french.mu8",
		"/italian.mu8",
		"/german.mu8",
		"/spanish.mu8"
	}; 
	

	/**
	 * Expects a big-endian short count followed by that many UTF strings. Slot 0 stays null, so
	 * text ids start at 1. If reading fails partway, the array comes back partly filled, or null
	 * if the count could not be read.
	 */
	private static String[] loadStrings(String poLanguage)
	{
		String[] rpStrings = null;
		// With EFIGS disabled, the first file in languageFiles is always used, whatever the chosen
		// index.
		if (!efigsEnabled)
			languageIndex = 0;
		try
		{
			Class cls = poLanguage.getClass();
			InputStream is = cls.getResourceAsStream(poLanguage+languageFiles[languageIndex]);
			DataInputStream dis = new DataInputStream(is);
			int count = dis.readShort();
			rpStrings = new String[count+1];
			for (int i = 1; i <= count; i++)
				rpStrings[i] = dis.readUTF();
			is.close();
		}
		catch (Exception e)
		{
			System.out.println("loadUTF8File: " + e + " " + poLanguage+languageFiles[languageIndex]);
		}
		return rpStrings;
	}

	public static void reloadStrings()
	{
		// Drops the old table and collects first, so two tables are never in memory at once.
		texts = null; System.gc();
		GameCanvas.sleep(20);
		texts = loadStrings("");
	}

	private static int lineWidth, wrapPos, wrapLength, lastSpaceIndex;
	private static int lastDotIndex = -1, lastDashIndex = -1;
	private static StringBuffer lineBuffer;
	private static Vector wrappedLines;
	


	/**
	 * Adds one character to the pending line. When the width reaches maxwidth, or at the '|' end
	 * marker, it emits a line into wrappedLines and carries any leftover characters into the next
	 * line.
	 */
	private static void appendWrapChar(char thisChar, Font font, int maxwidth)
	{
		if (thisChar == ' ')
		{
			lastSpaceIndex = wrapLength;
			lineWidth += font.charWidth(thisChar);
			lineBuffer.append(thisChar);
			wrapLength++;
		}
		else
		if (thisChar == '^')
		{
			// '^' marks a break point but adds no character and no width.
			lastSpaceIndex = wrapLength;
			return;
		}
		else
		if (thisChar != '|') // control char for end, best not to use anywhere else...
		{
			if (thisChar == '.' || thisChar == '/')
				lastDotIndex = wrapLength; else
			if (thisChar == '-')
				lastDashIndex = wrapLength;

			lineWidth += font.charWidth(thisChar);
			lineBuffer.append(thisChar);
			wrapLength++;
		}

		if ((lineWidth >= maxwidth) || (thisChar == '|'))
		{
			if (lineWidth >= maxwidth)
			{
				// Breaks at the last space first, then at a dot or slash, then just after a dash.
				if (lastSpaceIndex > 0)
					wrapLength = lastSpaceIndex; else
				if (lastDotIndex > 0)
					wrapLength = lastDotIndex; else
				if (lastDashIndex > 0)
					wrapLength = lastDashIndex+1; else
					wrapLength = wrapLength - 1;	// no break point: the last character moves to the next line
			}

			if (lineWidth == 0)
				wrappedLines.addElement(new String("")); else
			{
				char[] buf = new char[wrapLength];
				lineBuffer.getChars(0, wrapLength, buf, 0);
				wrappedLines.addElement(new String(buf));  
			}

			if (lineWidth >= maxwidth)
			{
				// A space at the break is dropped, so the next line does not start with it.
				if (lineBuffer.charAt(wrapLength) == ' ')
					lineBuffer.delete(0, wrapLength+1); else
					lineBuffer.delete(0, wrapLength);
   				wrapPos = 0;
				lastSpaceIndex = 0;
   				wrapLength = lineBuffer.length();
				// The carried-over text is measured again, because it may already be part of the
				// next line's width.
				lineWidth = font.stringWidth(lineBuffer.toString());
			}
			else
			{
				// reset buffer
				lineBuffer.setLength(0);
   				wrapPos = 0;
				lastSpaceIndex = 0;
   				wrapLength = 0;
				lineWidth = 0;
			}
			lastDotIndex = -1;
			lastDashIndex = -1;
		}
	}



	/**
	 * Example with 5-pixel characters and maxwidth 20 for "ab cd": at 'c' the width hits 20, so
	 * "ab" is emitted and "c" is carried over. The final '|' then emits "cd".
	 */
	public static Vector wrapText(String text, Font font, int maxwidth)
	{
		lineWidth = 0;
		lastSpaceIndex = 0;
		wrapLength = 0;
		wrapPos = 0;
		lastDotIndex = -1;
		lastDashIndex = -1;

		wrappedLines = new Vector();
		lineBuffer = new StringBuffer();

		// convert given text to array of strings
		for (int i = 0; i < text.length(); i++)
		{
			appendWrapChar(text.charAt(i), font, maxwidth);
		}
		appendWrapChar('|', font, maxwidth); // finalize string
		
		Vector retWrapped = wrappedLines;
		wrappedLines = null;
		lineBuffer = null;
		return retWrapped;
	}
		
}
