/*
 * Reads a certificate's notBefore and then notAfter from a stream at the Validity contents, and
 * gives them out as UTC calendars.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1InputStream;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateParsingException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The validity period of a certificate, in UTC.
 */
public class Validity
{
	/**
	 * Needs a four-digit year, seconds and a trailing Z. Fractional seconds or offsets fail with
	 * CertificateParsingException.
	 */
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("uuuuMMddHHmmss'Z'");

	private Calendar start;
	private Calendar expiration;

	Validity(ASN1InputStream in)
		throws CertificateParsingException
	{
		start = readTime(in);
		expiration = readTime(in);
	}

	public Calendar getStart()
	{
		return start;
	}

	public Calendar getExpiration()
	{
		return expiration;
	}

	/**
	 * Reads a UTCTime (years 1950 to 2049) or a GeneralizedTime.
	 */
	private static Calendar readTime(ASN1InputStream in)
		throws CertificateParsingException
	{
		boolean utc = in.peekTag() != 0x18;
		String time = new String(in.readContents(utc ? 0x17 : 0x18), StandardCharsets.US_ASCII);
		// The comparison looks at the leading two-digit year: 00 to 49 get the prefix 20 and 50 to
		// 99 get 19, so 49 becomes 2049 and 50 becomes 1950.
		if (utc)
			time = (time.compareTo("50") < 0 ? "20" : "19") + time;
		try
		{
			// The parsed local time is pinned to UTC before conversion, so the calendar does not
			// take on the default time zone.
			return GregorianCalendar.from(LocalDateTime.parse(time, FORMAT).atZone(ZoneOffset.UTC));
		}
		catch (DateTimeParseException e)
		{
			throw new CertificateParsingException("bad time " + time);
		}
	}
}
