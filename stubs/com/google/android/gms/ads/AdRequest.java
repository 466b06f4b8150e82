// Stand-in for the Mobile Ads SDK's AdRequest, which no registry here serves: an empty request,
// with only the members that MainActivity calls.
package com.google.android.gms.ads;

public class AdRequest
{
	private AdRequest()
	{
	}

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
