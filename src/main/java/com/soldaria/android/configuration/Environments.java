/*
 * Loads server environment definitions from the XML resource R.xml.environments and tracks which
 * one the app is using, saving the chosen name in shared preferences under "ENVIRONMENT". One
 * instance, reached through getInstance, caches the current Environment in the environment field
 * that all the lookups read and write. Every lookup parses the XML again through getEnvironments,
 * so the file's order and contents decide both the results and which environment wins. The current
 * environment comes from the dialog in chooseEnvironment, or lazily in getCurrentEnvironment from
 * the stored name, a lone definition or the "DOMAIN" preference.
 */
package com.soldaria.android.configuration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.cp.connect.nii.Application;

import org.xmlpull.v1.XmlPullParserException;

public class Environments {

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
     * shared state.
     */
    private static final Environments instance = new Environments();
    /**
     * Current environment cache, package-visible. It stays null until setCurrentEnvironment or one
     * of the lookups assigns it.
     */
    Environment environment = null;

    private Environments() {

    }

    public static Environments getInstance() {
        return instance;
    }

    /**
     * Returns true at once when the cache is filled. Otherwise it first auto-selects a lone
     * definition, then reloads by the stored name and assigns the result, so the answer is whether
     * that name lookup found a match.
     */
    public boolean isEnvironmentSet() {
        Ln.v("Checking if environment has been set...");

        boolean envSet;

        if (environment != null) {
            Ln.v("Environment set - %s", environment.name);
            envSet = true;
        } else {
            if (environment == null) {
                final Context context = Application.getInstance().getApplicationContext();
                final List<Environment> environments = getEnvironments(context);
                // With exactly one complete environment, selecting it also writes its name to
                // preferences, so the name lookup below finds it again.
                if (environments != null && environments.size() == 1) {
                    setCurrentEnvironment(environments.get(0));
                    Ln.v("Environment set no only one available %s", environment.name);
                }
            }
            final String envName = Utils.getSharedPreference("ENVIRONMENT");
            Ln.v("Environment discovering: retrieved environment name from shared preferences - name=%s-", envName);
            // Overwrites the cache even with null, which happens when no name is stored or the
            // stored name matches no loaded environment.
            environment = getEnvironmentsFromName(envName);
            Ln.v("Environment discovering: got environment from name=%s - environment=%s", envName, environment);
            envSet = environment != null;
        }

        return envSet;
    }

    /**
     * Runs the runnable only after an environment has been set. With several environments that
     * happens later, in the dialog's click callback, so callers can't assume a selection when this
     * returns. With no environment at all it throws a RuntimeException.
     */
    public void chooseEnvironment(Context ctx, final Runnable runnable) {

        final List<Environment> environments = getEnvironments(ctx);
        // The dialog lists only visible names, so the clicked index points into list, not
        // environments. The name is then looked up in the full list with an exact, case-sensitive
        // match.
        if (environments.size() > 1) {
            // Environments are defined - choose one for the environment
            final List<String> list = new ArrayList<String>();
            for (Environment environment : environments) {
                if (environment.isVisible()) {
                    list.add(environment.getName());
                }
            }
            final SABDialogBuilder adb = new SABDialogBuilder(ctx);
            // title string resource of the environment selection dialog
            adb.setTitle(ctx.getResources().getString(R.string.choose_environment_title));
            adb.setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    final String envName = list.get(which);
                    setCurrentEnvironment(getEnvironment(envName, environments));
                    Ln.i("Selected Environment %s ", environment);
                    runnable.run();
                }
            });

            // A cancelled dialog sets nothing and never runs the runnable.
            adb.setCancelable(true);
            final Dialog d = adb.create();
            d.show();
            // The logged count includes hidden environments, not just the names shown.
            Ln.v("Showing Servers dialog, server count: %d", environments.size());
        } else if (environments.size() == 1) {
            // there is a single environment - select it!
            setCurrentEnvironment(environments.get(0));
            Ln.i("Selected unique environment %s ", environment);
            runnable.run();
        } else {
            throw new RuntimeException("No environments defined - CRITICAL - CANNOT GO ON!");
        }
    }

    /**
     * Resolves in this order: the cache, then the stored name (case-insensitive), then a lone
     * defined environment, then the "DOMAIN" preference matched against defaultDomain. For
     * example, with three environments, no stored name and DOMAIN equal to the second one's
     * domain, the second is chosen and its name saved. If nothing resolves, it throws.
     */
    public Environment getCurrentEnvironment() {
        if (environment != null) {
            return environment;
        } else {
            final String envName = Utils.getSharedPreference("ENVIRONMENT");
            // Stays null when the stored name matched, and then the domain fallback below is
            // skipped.
            List<Environment> environments = null;
            environment = getEnvironmentsFromName(envName);
            if (environment == null) {
                final Context context = Application.getInstance().getApplicationContext();
                environments = getEnvironments(context);
                if (environments != null && environments.size() == 1) {
                    setCurrentEnvironment(environments.get(0));
                    Ln.v("Single environment set as current one: %s", environment.name);
                }
            }

            // Reached when the name lookup failed and the file defines zero or several
            // environments. The first environment in file order whose domain matches, ignoring
            // case, wins.
            if (environment == null && environments != null) {
                final String domain = Utils.getSharedPreference("DOMAIN");
                if (!Strings.isEmpty(domain)) {
                    Environment environmentFound;
                    Iterator<Environment> iterator = environments.iterator();
                    while (iterator.hasNext()) {
                        environmentFound = iterator.next();
                        if (domain.equalsIgnoreCase(environmentFound.defaultDomain)) {
                            setCurrentEnvironment(environmentFound);
                            break;
                        }
                    }
                }
            }

            if (environment != null) {
                return environment;
            } else {
                throw new RuntimeException("Environment has not been set yet!");
            }
        }
    }

    /**
     * Caches and persists together, so later runs find the same environment by name. A null
     * argument throws NullPointerException when it reads environment.name.
     */
    final void setCurrentEnvironment(Environment environment) {
        this.environment = environment;
        Utils.setSharedPreference("ENVIRONMENT", environment.name);
    }

    /**
     * Parses the XML again and returns the first environment whose name matches, ignoring case. It
     * returns null for an empty name or when nothing matches. The local variable is reset to null
     * after each mismatch, so running off the end of the loop yields null.
     */
    private Environment getEnvironmentsFromName(String name) {
        Environment environment = null;
        if (!Strings.isEmpty(name)) {
            Ln.v("Looking for environment with name '%s'", name);
            final Context context = Application.getInstance().getApplicationContext();

            List<Environment> environments = getEnvironments(context);
            for (Iterator<Environment> iterator = environments.iterator(); iterator.hasNext(); ) {
                environment = iterator.next();
                if (name.equalsIgnoreCase(environment.name)) {
                    break;
                }
                environment = null;
            }
            Ln.i("Found environment with name '%s' - Environment: %s", name, environment);
        }
        return environment;
    }

    /**
     * Builds one Environment per "environment" start tag and returns a new list on each call,
     * which is empty when no tag gives a complete environment. Parser and I/O errors come back as
     * unchecked RuntimeExceptions.
     */
    private List<Environment> getEnvironments(Context context) {
        List<Environment> environments = new ArrayList<Environment>();

        try {
            // XML resource holding the environments definitions
            XmlResourceParser xrp = context.getResources().getXml(R.xml.environments);
            Environment environment;

            // The loop moves forward only through the xrp.next() call at its end, so every branch
            // must fall through to it.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    final String name = xrp.getName();
                    if (name.equalsIgnoreCase("environment")) {
                        String attrExt = xrp.getAttributeValue(null, "extends");
                        if (attrExt != null) {
                            // The base is looked up only among the environments parsed so far, so
                            // it must appear earlier in the file and must have passed isComplete.
                            // The clone starts with every field of the base, including its name.
                            // Attributes missing on this tag keep the base's values, so a child
                            // with no name attribute would take the base's name.
                            environment = cloneEnvironment(attrExt, environments);
                            if (environment == null) {
                                throw new RuntimeException("Error parsing environments file - one environment extends from the no existing or not yet parsed " + attrExt + " environment");
                            }
                        } else {
                            environment = new Environment();
                        }

                        String attr = xrp.getAttributeValue(null, "name");
                        if (attr != null) {
                            environment.setName(attr);
                        }
                        attr = xrp.getAttributeValue(null, "visible");
                        if (attr != null) {
                            // Boolean.valueOf gives true only for "true", ignoring case; any other
                            // text makes the environment hidden.
                            environment.setVisible(Boolean.valueOf(attr));
                        }

                        attr = xrp.getAttributeValue(null, "applink_server");
                        if (attr != null) {
                            environment.setApplinkServer(attr);
                        }

                        attr = xrp.getAttributeValue(null, "lifestream_applink_server");
                        if (attr != null) {
                            environment.setLifestreamApplinkServer(attr);
                        }

                        attr = xrp.getAttributeValue(null, "auth_server");
                        if (attr != null) {
                            environment.setAuthServer(attr);
                        }
                        attr = xrp.getAttributeValue(null, "domain");
                        if (attr != null) {
                            environment.setDefaultDomain(attr);
                        }
                        attr = xrp.getAttributeValue(null, "mobile_ui_server");
                        if (attr != null) {
                            environment.setMobileUIServer(attr);
                        }
                        attr = xrp.getAttributeValue(null, "hub_server");
                        if (attr != null) {
                            environment.setHubServer(attr);
                        }
                        attr = xrp.getAttributeValue(null, "reset_password_url");
                        if (attr != null) {
                            environment.setResetPasswordUrl(attr);
                        }

                        // A new configuration is made for each tag and replaces the cloned one
                        // only if this tag's own attributes configure Facebook or Twitter. A child
                        // with no social attributes keeps the base's copy. A child that sets only
                        // facebookId drops the base's Twitter values.
                        SocialNetworkConfiguration socialNetworkConfiguration = new SocialNetworkConfiguration();

                        attr = xrp.getAttributeValue(null, "facebookId");
                        if (attr != null) {
                            socialNetworkConfiguration.setFacebookId(attr);
                        }
                        attr = xrp.getAttributeValue(null, "twitterConsumerKey");
                        if (attr != null) {
                            socialNetworkConfiguration.setTwitterConsumerKey(attr);
                        }
                        attr = xrp.getAttributeValue(null, "twitterConsumerSecret");
                        if (attr != null) {
                            socialNetworkConfiguration.setTwitterConsumerSecret(attr);
                        }
                        if (socialNetworkConfiguration.isFacebookConfigured() || socialNetworkConfiguration.isTwitterConfigured()) {
                            environment.setSocialNetworkConfiguration(socialNetworkConfiguration);
                        }

                        // Hidden environments always pass this check, so they stay in the list and
                        // can serve as bases or be matched by name.
                        if (environment.isComplete()) {
                            environments.add(environment);
                        } else {
                            Ln.w("environment not complete - skipping it (environment=%s)", environment);
                            // skip it
                        }
                    } else if (name.equalsIgnoreCase("resources") || name.equalsIgnoreCase("environments")) {
                        // do nothing
                    } else {
                        // Any tag other than environment, resources or environments is only
                        // logged, and parsing goes on.
                        Ln.w("Unknown tag %s in environments file!", name);
                    }
                } else if (xrp.getEventType() == XmlResourceParser.END_TAG) {

                } else if (xrp.getEventType() == XmlResourceParser.TEXT) {
                }
                xrp.next();
            }
            // Reached only when parsing succeeds; on an exception the parser is not closed here.
            xrp.close();
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error parsing environments file, probably bad file format!", e);
        } catch (IOException e) {
            throw new RuntimeException("Error reading environments file!", e);
        }

        Ln.i("Loaded %d environments", environments.size());

        return environments;
    }

    /**
     * Returns an independent copy of the named base, or null when the name is empty or not found.
     * The caller turns null into an exception.
     */
    private Environment cloneEnvironment(String baseEnvironment, List<Environment> environments) {
        if (!Strings.isEmpty(baseEnvironment)) {
            final Environment base = getEnvironment(baseEnvironment, environments);
            if (base != null) {
                return base.clone();
            }
        }
        return null;
    }

    /**
     * Returns the first element whose name matches exactly, case-sensitively, unlike
     * getEnvironmentsFromName. It returns null for an empty name or no match.
     */
    final Environment getEnvironment(String name, List<Environment> environments) {
        if (!Strings.isEmpty(name)) {
            Environment environment;
            for (Iterator<Environment> iterator = environments.iterator(); iterator.hasNext(); ) {
                environment = iterator.next();
                if (name.equals(environment.getName())) {
                    return environment;
                }
            }
        }
        return null;
    }

    /**
     * Never throws: any exception from resolving the environment is logged and the default label
     * is returned. Calling it may select and persist an environment as a side effect of
     * isEnvironmentSet.
     */
    public String getCurrentEnvironmentType() {
        String type = "unset environment";
        try {
            if (isEnvironmentSet()) {
                final Environment currentEnvironment = getCurrentEnvironment();
                if (currentEnvironment != null) {
                    type = getTypeFromName(currentEnvironment.getName());
                }
            }
        } catch (Exception e) {
            Ln.w("Could not determine environment type %s", e);
        }
        Ln.d("Current environment is if type: %s", type);
        return type;
    }

    /**
     * Classifies by name. The suffix check comes first, so "TestingProduction" counts as
     * production. "PSODevEast" maps to development, an empty name to "unknown environment", and a
     * name such as "Staging" is returned unchanged.
     */
    private String getTypeFromName(String environmentName) {
        String type;
        if (Strings.isEmpty(environmentName)) {
            type = "unknown environment";
        } else if (environmentName.endsWith("Production")) {
            type = "production";
        } else if (environmentName.startsWith("Testing")) {
            type = "testing";
        } else if (environmentName.startsWith("PSODev")) {
            type = "development";
        } else {
            type = environmentName;
        }
        return type;
    }

    /**
     * Serializable holder of one environment's server addresses, default domain, visibility and
     * social network settings, filled attribute by attribute from the XML.
     */
    public static class Environment implements Serializable {

        private static final long serialVersionUID = -8606589579888814982L;

        /**
         * Package-visible, like defaultDomain, because the outer class reads both fields directly
         * during name and domain matching.
         */
        String name;
        private String mobileUIServer;
        private String hubServer;
        private String authServer;
        String defaultDomain;
        private String resetPasswordUrl;
        private String applinkServer;
        private String lifestreamApplinkServer;
        /**
         * Defaults to true, and clone does not copy it, so an extending environment is visible
         * unless its own tag says otherwise.
         */
        private boolean visible = true;
        // none configured unless the XML names one: its callers ask it whether a network is configured
        private SocialNetworkConfiguration socialNetworkConfiguration = new SocialNetworkConfiguration();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHubServer() {
            return hubServer;
        }

        public void setHubServer(String hubServer) {
            this.hubServer = hubServer;
        }

        public String getAuthServer() {
            return authServer;
        }

        public void setAuthServer(String authServer) {
            this.authServer = authServer;
        }

        public String getMobileUIServer() {
            return mobileUIServer;
        }

        public void setMobileUIServer(String mobileUIServer) {
            this.mobileUIServer = mobileUIServer;
        }

        public String getDefaultDomain() {
            return defaultDomain;
        }

        public void setDefaultDomain(String defaultDomain) {
            this.defaultDomain = defaultDomain;
        }

        public String getResetPasswordUrl() {
            return resetPasswordUrl;
        }

        public void setResetPasswordUrl(String resetPasswordUrl) {
            this.resetPasswordUrl = resetPasswordUrl;
        }

        public String getApplinkServer() {
            return applinkServer;
        }

        public String getLifestreamApplinkServer() {
            return lifestreamApplinkServer;
        }

        public void setApplinkServer(String applinkServer) {
            this.applinkServer = applinkServer;
        }

        public void setLifestreamApplinkServer(String lifestreamApplinkServer) {
            this.lifestreamApplinkServer = lifestreamApplinkServer;
        }

        public SocialNetworkConfiguration getSocialNetworkConfiguration() {
            return socialNetworkConfiguration;
        }

        public void setSocialNetworkConfiguration(SocialNetworkConfiguration socialNetworkConfiguration) {
            this.socialNetworkConfiguration = socialNetworkConfiguration;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /**
         * Hidden environments always count as complete. A visible one needs a non-blank name, hub,
         * auth and mobile UI server, default domain and reset password URL, while the applink
         * servers are optional. A value holding only whitespace counts as missing, because each
         * value is trimmed before its length is checked.
         */
        public boolean isComplete() {
            boolean complete = true;
            if (visible) {
                if (name == null || name.trim().length() == 0) {
                    complete = false;
                } else if (hubServer == null || hubServer.trim().length() == 0) {
                    complete = false;
                } else if (authServer == null || authServer.trim().length() == 0) {
                    complete = false;
                } else if (mobileUIServer == null || mobileUIServer.trim().length() == 0) {
                    complete = false;
                } else if (defaultDomain == null || defaultDomain.trim().length() == 0) {
                    complete = false;
                } else if (resetPasswordUrl == null || resetPasswordUrl.trim().length() == 0) {
                    complete = false;
                }
            }
            return complete;
        }

        @Override
        public String toString() {
            // The social configuration appears through its own toString, which masks the consumer
            // secret, so this text can be logged.
            return "[name=" + name + ", hubServer=" + hubServer
                    + ", authServer=" + authServer + ", mobileUIServer=" + mobileUIServer + ", defaultDomain="
                    + defaultDomain + ", resetPasswordUrl=" + resetPasswordUrl + ", applinkServer=" + applinkServer
                    + ", lifestramApplinkServer=" + lifestreamApplinkServer + ", SocialNetworkConfiguration=" + socialNetworkConfiguration
                    + "]";
        }

        @Override
        public Environment clone() {
            Environment clone = new Environment();
            clone.setName(name);
            clone.setHubServer(hubServer);
            clone.setAuthServer(authServer);
            clone.setMobileUIServer(mobileUIServer);
            clone.setDefaultDomain(defaultDomain);
            clone.setResetPasswordUrl(resetPasswordUrl);
            clone.setApplinkServer(applinkServer);
            clone.setLifestreamApplinkServer(lifestreamApplinkServer);
            SocialNetworkConfiguration socialNetworkConfiguration = new SocialNetworkConfiguration();
            if (this.socialNetworkConfiguration != null) {
                socialNetworkConfiguration.setFacebookId(this.socialNetworkConfiguration.getFacebookId());
                socialNetworkConfiguration.setTwitterConsumerKey(this.socialNetworkConfiguration.getTwitterConsumerKey());
                socialNetworkConfiguration.setTwitterConsumerSecret(this.socialNetworkConfiguration.getTwitterConsumerSecret());
            }
            clone.setSocialNetworkConfiguration(socialNetworkConfiguration);
            return clone;
        }
    }

    /**
     * Serializable holder of the Facebook and Twitter identifiers read from an environment tag.
     * Each field stays null unless the XML supplies it.
     */
    public static class SocialNetworkConfiguration implements Serializable {

        private static final long serialVersionUID = -2030776110860069601L;

        private String facebookId;
        private String twitterConsumerKey;
        private String twitterConsumerSecret;

        public String getFacebookId() {
            return facebookId;
        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        public String getTwitterConsumerKey() {
            return twitterConsumerKey;
        }

        public void setTwitterConsumerKey(String twitterConsumerKey) {
            this.twitterConsumerKey = twitterConsumerKey;
        }

        public String getTwitterConsumerSecret() {
            return twitterConsumerSecret;
        }

        public void setTwitterConsumerSecret(String twitterConsumerSecret) {
            this.twitterConsumerSecret = twitterConsumerSecret;
        }

        /**
         * Facebook counts as configured with its ID alone, while Twitter below needs both the key
         * and the secret. A Twitter key without a secret therefore leaves Twitter unconfigured.
         */
        public boolean isFacebookConfigured() {
            return !Strings.isEmpty(facebookId);
        }

        public boolean isTwitterConfigured() {
            return !Strings.isEmpty(twitterConsumerKey) && !Strings.isEmpty(twitterConsumerSecret);
        }

        /**
         * A null secret prints as null; any non-null secret, even an empty one, prints as the
         * mask.
         */
        @Override
        public String toString() {
            // the consumer secret is masked since this text ends up in the logs
            return "[facebookId=" + facebookId + ", twitterConsumerKey=" + twitterConsumerKey
                    + ", twitterConsumerSecret=" + (twitterConsumerSecret != null ? "***" : null) + "]";
        }
    }
}
