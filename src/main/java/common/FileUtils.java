/*
 * Static helpers over PackageManager and the file system: find installed packages by name, read
 * the package name inside an APK file, test paths against public folders, and extract signing
 * certificates and their key bytes. Name-based lookups go through applicationInfo, which turns a
 * null context, a null name or a missing package into null, so callers get "", null or false
 * instead of an exception. Certificate reads go through signatures, which turns a missing package
 * into an empty array. getPublicKeyBytes then reduces each key from getApkPublicKeys to the bytes
 * compared against stored lists.
 */
package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZIAPSignatureParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Installed packages and APK files, read from the package manager. The methods without a context
 * use the app context that ZDetectionInternal holds.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The installed APK of the package, or "" when it is not installed.
     */
    public static String getApkPath(String packageName) {
        // sourceDir is the base APK path; split APKs of the same package are not reported.
        ApplicationInfo info = applicationInfo(ZDetectionInternal.getAppContext(), packageName);
        return info == null ? "" : info.sourceDir;
    }

    public static boolean isInDownloadDirectory(String path) {
        // Compared as text against the absolute public Downloads folder, without resolving
        // symlinks or "..", so the path must be written in the same form.
        return isUnder(path, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    public static boolean isInDataDirectory(String path) {
        // The data directory is /data, so any path under it matches, app data folders included.
        return isUnder(path, Environment.getDataDirectory());
    }

    public static boolean isPackageInstalled(String packageName) {
        // Also false when the app context has not been set.
        return applicationInfo(ZDetectionInternal.getAppContext(), packageName) != null;
    }

    /**
     * The app's label, or null when it is not installed.
     */
    public static String getApkLabel(String packageName) {
        Context context = ZDetectionInternal.getAppContext();
        ApplicationInfo info = applicationInfo(context, packageName);
        // A null app context returns null through applicationInfo before the package manager is
        // touched.
        return info == null ? null : context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static boolean isSystemApp(Context context, String packageName) {
        ApplicationInfo info = applicationInfo(context, packageName);
        // FLAG_SYSTEM stays set on updated system apps too, so an updated preinstalled app still
        // counts as a system app.
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static List<String> getAllInstalledPackages(Context context, boolean includeSystemApps) {
        List<String> packages = new ArrayList<String>();
        // Flags 0 requests no extra data; on recent Android versions the list holds only packages
        // visible to this app.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (includeSystemApps || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /**
     * The folder that holds the package's APK, or null when it is not installed.
     */
    public static String getPackageFolder(Context context, String packageName) {
        ApplicationInfo info = applicationInfo(context, packageName);
        // A sourceDir of /data/app/pkg-1/base.apk gives /data/app/pkg-1.
        return info == null || info.sourceDir == null ? null : new File(info.sourceDir).getParent();
    }

    /**
     * The package name inside an APK file, or null when the file is no APK.
     */
    public static String getPackageName(String path) {
        // Parses the file without installing it; the app context must be set, as it is used here
        // without a check.
        PackageInfo info = ZDetectionInternal.getAppContext().getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * The package's first signing certificate in Signature's character form, or null when it is
     * not installed.
     */
    public static String getApkSignature(Context context, String packageName) {
        Signature[] signatures = signatures(context, packageName);
        // Only index 0 is read, so a package with several signers reports the first in array
        // order; toCharsString gives the certificate bytes as hex text.
        return signatures.length == 0 ? null : signatures[0].toCharsString();
    }

    /**
     * The public keys of the package's signing certificates; empty when it is not installed.
     */
    public static List<PublicKey> getApkPublicKeys(Context context, String packageName) {
        List<PublicKey> keys = new ArrayList<PublicKey>();
        try {
            // A parse failure on any certificate is logged and ends the loop, so keys collected
            // before it are still returned.
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : signatures(context, packageName)) {
                // The signature bytes are the encoded certificate; getPublicKey takes the subject
                // key from it.
                keys.add(factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray())).getPublicKey());
            }
        } catch (Exception e) {
            Logger2.error("getApkPublicKeys: " + e);
        }
        return keys;
    }

    /**
     * The key material the whitelists hold: the modulus of an RSA key, the public value of a DSA
     * key, without leading zero bytes; other keys in their encoded form.
     */
    public static byte[] getPublicKeyBytes(PublicKey publicKey) {
        if (publicKey instanceof RSAPublicKey) {
            // BigInteger.toByteArray is two's complement and puts a leading 0 byte in front when
            // the top bit is set, so a modulus starting 0x80 arrives as 00 80 ... and leaves as 80
            // ....
            return ZIAPSignatureParser.removeZeros(((RSAPublicKey) publicKey).getModulus().toByteArray());
        } else if (publicKey instanceof DSAPublicKey) {
            return ZIAPSignatureParser.removeZeros(((DSAPublicKey) publicKey).getY().toByteArray());
        }
        // Other key types, such as EC, return their standard X.509 encoding unchanged.
        return publicKey.getEncoded();
    }

    private static boolean isUnder(String path, File directory) {
        // A null or empty path is under no folder.
        if (path == null || path.isEmpty()) {
            return false;
        }
        String folder = directory.getAbsolutePath();
        // Adding the separator stops a sibling with a common prefix from matching: with folder
        // /data, /database fails while /data/x passes.
        return path.equals(folder) || path.startsWith(folder + File.separator);
    }

    private static ApplicationInfo applicationInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static Signature[] signatures(Context context, String packageName) {
        try {
            // GET_SIGNATURES is deprecated, hence the suppression; the context must be non-null
            // here, since only a missing package is caught, and a null signatures array becomes an
            // empty one.
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            return signatures == null ? new Signature[0] : signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return new Signature[0];
        }
    }
}
