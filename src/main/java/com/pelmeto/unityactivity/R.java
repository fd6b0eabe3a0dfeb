package com.pelmeto.unityactivity;

public final class R
{
	private R()
	{
	}

	public static final class color
	{
		private color()
		{
		}

		public static final int aqua = 2130968602;
		public static final int black = 2130968607;
		public static final int black_0 = 2130968608;
		public static final int black_35 = 2130968609;
		public static final int blue = 2130968610;
		public static final int fuchsia = 2130968637;
		public static final int gray = 2130968638;
		public static final int green = 2130968639;
		public static final int lime = 2130968642;
		public static final int maroon = 2130968643;
		public static final int navy = 2130968656;
		public static final int olive = 2130968660;
		public static final int purple = 2130968669;
		public static final int red = 2130968670;
		public static final int silver = 2130968677;
		public static final int teal = 2130968684;
		public static final int white = 2130968687;
		public static final int yellow = 2130968688;
	}

	public static final class drawable
	{
		private drawable()
		{
		}

		public static final int ic_action_back = 2131099752;
		public static final int ic_action_forward = 2131099753;
		public static final int ic_launcher = 2131099754;
	}

	public static final class string
	{
		private string()
		{
		}

		public static final int app_name = 2131427357;
	}

	public static final class style
	{
		private style()
		{
		}

		public static final int AppBaseTheme = 2131492869;
		public static final int AppTheme = 2131492870;
	}
}
