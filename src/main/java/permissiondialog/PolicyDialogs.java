/*
 * Declares callbacks for the policy dialog's agree, disagree, checkbox and rule-link events.
 */
package permissiondialog;

public class PolicyDialogs {
    public interface PolicyListener {
        void onAgree();

        void onDisagree();

        void onDealCheckChanged(boolean isCheck);

        void onUserRuleClick();

        void onPrivacyRuleClick();
    }
}
