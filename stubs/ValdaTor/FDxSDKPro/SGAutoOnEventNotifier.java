/* Stand-in for the U20 reader SDK's finger-on notifier; the app only declares a field of it. */
package ValdaTor.FDxSDKPro;

public class SGAutoOnEventNotifier {
}
