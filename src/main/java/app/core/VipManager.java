package app.core;

/**
 * The user's purchase state. Nothing in the ad module makes a user VIP.
 */
public class VipManager {
    private static final VipManager instance = new VipManager();

    public boolean isVip = false;

    public static VipManager getInstance() {
        return instance;
    }
}
