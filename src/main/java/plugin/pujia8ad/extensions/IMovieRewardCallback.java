/*
 * Receives rewarded-video outcomes: success on ad close, failure when showing fails.
 */
package plugin.pujia8ad.extensions;

public interface IMovieRewardCallback {

    void onShowSuccess();

    void onShowFail();
}
