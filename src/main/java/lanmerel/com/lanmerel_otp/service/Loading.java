package lanmerel.com.lanmerel_otp.service;

import in.lanmerel.sdk.utils.LoadingUtil;

/** The loading overlay's fade: the same as the newer SDK's LoadingUtil.animateView. */
public class Loading extends LoadingUtil {
}
