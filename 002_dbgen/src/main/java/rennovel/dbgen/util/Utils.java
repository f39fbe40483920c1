/*
 * Static helpers for text and dates: picking space-separated words, doubling single quotes for SQL
 * literals, zero and blank padding, printing cent amounts as money, and reading and writing
 * day/month/year dates. A class initializer checks whether the platform's Date string parser reads
 * the month first, and ParseDate uses that flag to reorder input. A lazily built marker date
 * stands for "no date": empty text parses to it and it prints as empty text.
 */
package rennovel.dbgen.util;

import java.util.Date;

public abstract class Utils
{
    /**
     * Created once by GetFutureDate and reused, so IsFutureDate always compares against the same
     * instant.
     */
    static Date oFutureDate = null;
    static boolean bIsAmericanDateFormatFlg = false;

    static
    {
        // getMonth is zero-based, so 9 means the 10 was read as the month and the parser takes
        // month first.
        Date oDate = new Date("10/12/98");
        if (oDate.getMonth() == 9)
        {
            bIsAmericanDateFormatFlg = true;
        }
    }
    /**
     * Words are zero-based and split on spaces only. For "  ab cd" and 1 the first pass spans "ab"
     * at 2..4, the second skips the space and returns "cd". A word past the end makes charAt
     * throw, which returns an empty string; a negative index skips the loop and also gives "".
     */
    public static String GetWord(String sStr, int iWordReqd)
    {
        int iCurrentWord = -1;
        int iWordStart = 0;
        int iWordEnd = 0;
        int iIndex = 0;

        try
        {
            while (iCurrentWord != iWordReqd)
            {
                iCurrentWord++;

                while ((sStr.charAt(iIndex)) == ' ')
                {
                    iIndex++;
                };

                iWordStart = iIndex;

                while ((iIndex < sStr.length()) && ((sStr.charAt(iIndex)) != ' '))
                {
                    iIndex++;
                };

                iWordEnd = iIndex;
            }

            return sStr.substring(iWordStart, iWordEnd);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            return new String();
        }
    }

    /**
     * Doubles each single quote, so it's becomes it''s, ready to sit inside a SQL literal.
     */
    public static String CheckForQuotes(String sStr)
    {
        if (sStr.indexOf("'") != -1)
        {
            sStr = sStr.replace("'","''");
        }
        return sStr;
    }
    /**
     * Adds the quotes only; escaping is left to CheckForQuotes.
     */
    public static String Quote(String sStr)
    {
        return "'" + sStr+"'" ;
    }

    final static String sZeros = "000000000000000000000000000000000000000000000000000000000000000000000000";
	/**
	 * 3 gives "000"; zero or a negative count gives "".
	 */
	public static String GetNumZeros(int lNumZeros)
	{
		if ( lNumZeros <= 0)
		{
			return "";
		}
		return sZeros.substring( 0, lNumZeros);
	}

	final static String sBlanks = "                                                                          ";
	public static String GetNumBlanks(int lNumBlanks)
	{
		if ( lNumBlanks <= 0)
		{
			return "";
		}
		return sBlanks.substring( 0, lNumBlanks);
	}

  /**
   * Left-justifies: "ab" at width 5 becomes "ab   ". A longer value is returned whole because a
   * negative count yields no blanks, and null becomes all blanks.
   */
  public static String BlankPadString( String sValue, int lNum)
	{
		int lStrLength = 0;
		String sRetValue;

		if (sValue != null)
		{
			lStrLength = sValue.length();
			sRetValue = sValue + GetNumBlanks( lNum - lStrLength);
		}
		else
		{
			sRetValue = GetNumBlanks( lNum);
		}
		return sRetValue;
	}

	/**
	 * Right-justifies the same way, putting the blanks in front.
	 */
	public static String BlankInsertString( String sValue, int lNum)
	{
		int lStrLength = 0;
		String sRetValue;

		if (sValue != null)
		{
			lStrLength = sValue.length();
			sRetValue = GetNumBlanks( lNum - lStrLength) + sValue;
		}
		else
		{
			sRetValue = GetNumBlanks( lNum);
		}
		return sRetValue;
	}

	/**
	 * 42 at width 5 gives "00042".
	 */
	public static String ZeroInsertNum( int iValue, int lNum)
	{
		int lStrLength = 0;
		String sValue = "";

		sValue = Integer.toString(iValue);
		String sRetValue;

		if (sValue != null)
		{
			lStrLength = sValue.length();
			sRetValue = GetNumZeros( lNum - lStrLength) + sValue;
		}
		else
		{
			sRetValue = GetNumBlanks( lNum);
		}
		return sRetValue;
	}

	public static String BlankIfZero( int iValue)
	{
		if (iValue == 0)
		{
			return "";
		};
		return String.valueOf(iValue);
	}

    public static String FormatCost(long lCost)
    {
        return FormatCost(lCost, 0);
    }
    
	public static String FormatCost(long lCost, int lWidth)
	{
        // Amounts are in cents. 1234 gives "12.34"; -1234 gives dollars -12 and cents |-1234+1200|
        // = 34, so "-12.34".
        long lDollarValue = lCost / 100;
		long lCentsValue = Math.abs(lCost - (lDollarValue * 100));
		String sValue = ".";
		if (lCentsValue < 10)
			sValue = sValue + "0";

		sValue = sValue + lCentsValue;
		// Integer division drops the sign below one dollar: -5 gives dollars 0 and cents 5, so the
		// minus is added here to print "-0.05".
		sValue = (lCost < 0 && lDollarValue == 0 ? "-" : "") + lDollarValue + sValue;

		// Width 0 means no padding.
		if (lWidth != 0)
			sValue = BlankInsertString(sValue, lWidth);

		return sValue;
	}
	/**
	 *  Holds a place marker Date, used to signal that this date is in the future,
	 *  and should be used as a flag value.
	 *
	 *@return    GetFutureDate returns the future date
	 */
	public static Date GetFutureDate()
	{
		if (oFutureDate == null)
		{
			oFutureDate = new Date(2010 - 1900, 2 - 1, 1);
		}
		return oFutureDate;
	}

	/**
	 *  Checks to see (by looking up the date value) if this is a defined future date.
	 *
	 *@param  oDate  this is the date being checked
	 *@return        The futureDate value
	 */
	public static boolean IsFutureDate(Date oDate)
	{
		// Only the marker's own instant counts as the marker.
		if (oDate.getTime() == GetFutureDate().getTime())
		{
			return true;
		}
		return false;
	}
    /**
     *  Converts a string to a date.
     *
     *@param  sValue  this is the string that should be converted to a date
     *@return         returns the new date
     */
    public static Date ParseDate(String sValue) throws NumberFormatException {
        // Empty text stands for "no date" and returns the marker.
        if (sValue.length() == 0) {
            return GetFutureDate();
        }
        //Assume format is dd/mm/yyyy
        //change to mm/dd/yyyy
        String sNewValue = sValue;
        
        if (bIsAmericanDateFormatFlg) {
            try {
                int iFirstSlash = sValue.indexOf('/');
                int iLastSlash = sValue.lastIndexOf('/');
                // Input is taken as day first. With iDay 31 and iMonth 1 the text is rebuilt as
                // "1/31" followed by everything from the last slash, time part included.
                int iDay = Integer.parseInt(sValue.substring(0, iFirstSlash));
                int iMonth = Integer.parseInt(sValue.substring(iFirstSlash+1, iLastSlash));
                
                sNewValue  = String.valueOf(iMonth) + "/" + String.valueOf(iDay) + sValue.substring(iLastSlash);
            }
            catch (StringIndexOutOfBoundsException e1) {
                throw new NumberFormatException("Format of Date should be DD/MM/YYYY with optional HH:MM:SS");
            }
            catch (NumberFormatException e1) {
                throw new NumberFormatException("Format of Date should be DD/MM/YYYY with optional HH:MM:SS");
            }
        }
        try {
            // Any text the platform parser rejects is reported with the same format message as the
            // slash errors above.
            return new Date(sNewValue);
        }
        catch (IllegalArgumentException e1) {
            throw new NumberFormatException("Format of Date should be DD/MM/YYYY with optional HH:MM:SS");
        }
    }

    public static String FormatDate(Date oDate)
    {
        String sValue;
        if (IsFutureDate(oDate))
        {
            return "";
        }
        // getYear counts from 1900 and getMonth from 0, hence both corrections.
        int iYear = 1900 + oDate.getYear();
        int iMonth = oDate.getMonth() + 1;

        // Parts are not zero-padded: day 5 of month 3 prints as "5/3/" and the year.
        sValue = oDate.getDate() + "/" + iMonth + "/" + iYear;
        return sValue;
    }

    public static String FormatDateTime(Date oDate)
    {
        String sValue;
        if (IsFutureDate(oDate))
        {
            return "";
        }
        int iHours = oDate.getHours();
        String sAMPM;
        if (iHours >= 12)
        {
            sAMPM = " pm";
        }
        else
        {
            sAMPM = " am";
        }
        // Noon stays 12 pm, 13 becomes 1 pm and midnight prints as 0 am.
        if (iHours >= 13)
        {
            iHours -= 12;
        }

        // Minutes and seconds are not padded either, so 9:05:07 prints as "9:5:7".
        sValue = FormatDate(oDate) + ' ' + iHours + ":" + oDate.getMinutes() + ":" + oDate.getSeconds() + sAMPM;
        return sValue;

    }
}
