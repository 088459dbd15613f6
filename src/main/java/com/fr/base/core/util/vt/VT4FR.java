package com.fr.base.core.util.vt;

import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import org.json.JSONObject;
import com.fr.util.Consts;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public final class VT4FR
{
	
	public static final String VERSION = "version";
	public static final String MACADDRESS  = "macaddress";
	public static final String DEADLINE = "deadline";
	public static final String PROJECTNAME = "projectname";
	public static final String COMPANYNAME = "companyname";
	public static final String CONCURRENCY = "concurrency";
	public static final String EDITION = "edition";//reportserver版本号

	private static final int ENTERPRISE = 0;
	private static final int PROFESSIONAL = 1;
	private static final int STANDARD = 2;
	private static final int DEVELOPMENT = 3;
	private static final int BASIC = 4;
	/**
	 * ent 0, prof 1 , std 2
	 */
	private static int currentEdition = ENTERPRISE;

	static
	{
		byte[] bytes = FRCoreContext.getBytes();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try
		{
			RSADecode.decode(bytes, bos);
		} catch (Exception ex)
		{

		}

		try
		{
			String vt = new String(bos.toByteArray(), "UTF-8");
			JSONObject readableProps = new JSONObject(vt);

			if(readableProps.has("macaddress") && BaseCoreUtils.matchMacAddress(readableProps.getString("macaddress")))
			{
				if(readableProps.has("version") && ComparatorUtils.equals(Consts.getVersion(), readableProps.getString("version")))
				{
					if(readableProps.has("deadline") && readableProps.getLong("deadline") > Calendar.getInstance().getTimeInMillis())
					{
						if(readableProps.has("edition"))
						{
							currentEdition =readableProps.getInt("edition");
						}

					}

				}
			}
		} catch (Exception ex)
		{
		}


	}

	private VT4FR()
	{
	}

	public static boolean isSupportE()
	{
		return currentEdition <= ENTERPRISE;
	}

	public static boolean isSupportP()
	{
		return currentEdition <= PROFESSIONAL;
	}

	public static boolean isSupportS()
	{
		return currentEdition <= STANDARD;
	}
	
	public static boolean isSupportD()
	{
		return currentEdition <= DEVELOPMENT;
	}
	
	public static boolean isSupportB()
	{
		return currentEdition <= BASIC;
	}
	public static final String ADDRESSDELIMIER = ",";
}
