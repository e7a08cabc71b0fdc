/*
 * Holds one lazily created, cached instance each of an alpha animator, an unlock-screen view
 * animator and a subscription validator. Every caller of these getters shares the same objects
 * through the manager's single instance. Parental dialogs are not cached.
 */
package com.syvinor.tamilapp.manager;

import com.syvinor.tamilapp.animation.AlphaAnimator;
import com.syvinor.tamilapp.animation.ViewAnimator;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.utility.SubscriptionValidator;

public class SharedComponentsManager {

    private static SharedComponentsManager mInstance = null;
    /**
     * Created on the first getAlphaAnimInstance call and then shared by all callers.
     */
    private AlphaAnimator mAlphaAnimInstance = null;
    private ViewAnimator mUnlockScreenAnimInstance = null;
    private SubscriptionValidator subscriptionValidationInstance = null;

    public static SharedComponentsManager getInstance() {

        if (null == mInstance) {
            mInstance = new SharedComponentsManager();
        }
        return mInstance;
    }

    public AlphaAnimator getAlphaAnimInstance() {

        // The lock on the manager keeps two threads from creating separate animators.
        synchronized (this) {
            if (null == mAlphaAnimInstance) {
                mAlphaAnimInstance = new AlphaAnimator();
            }
            return mAlphaAnimInstance;
        }
    }
    public SubscriptionValidator getSubscriptionValidation() {

        // Uses the same lock as the animator getter, so only one SubscriptionValidator is created.
        synchronized (this) {
            if (null == subscriptionValidationInstance) {
                subscriptionValidationInstance = new SubscriptionValidator();
            }
            return subscriptionValidationInstance;
        }
    }

    /**
     * Created on first use and then returned to every later caller.
     */
    public ViewAnimator getUnlockScreenAnimInstance() {

        if (null == mUnlockScreenAnimInstance) {
            mUnlockScreenAnimInstance = new ViewAnimator();
        }
        return mUnlockScreenAnimInstance;
    }

    // A new dialog is created on every call.
    public synchronized ParentalControlDialog2 getParentalControlDialog() {

        return new ParentalControlDialog2();
    }
}
