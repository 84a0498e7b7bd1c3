// Stand-in for RxDownload3's zlc.season.rxdownload3.extension.ApkInstallExtension (not served):
// opens the downloaded APK with the system installer (ACTION_VIEW). The file is shared through
// the app's androidx FileProvider when its paths cover the file, else as a file Uri.
package zlc.season.rxdownload3.extension

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import io.reactivex.Maybe
import zlc.season.rxdownload3.core.Mission
import java.io.File

class ApkInstallExtension : Extension {

    override fun action(context: Context, mission: Mission, file: File): Maybe<Any> = Maybe.fromCallable<Any> {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uriOf(context, file), APK_TYPE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
        file
    }

    private fun uriOf(context: Context, file: File): Uri {
        for (authority in fileProviderAuthorities(context)) {
            try {
                return FileProvider.getUriForFile(context, authority, file)
            } catch (e: IllegalArgumentException) {
                // This provider's paths do not cover the file.
            }
        }
        return Uri.fromFile(file)
    }

    /** The authorities of the androidx FileProviders the app declares. */
    private fun fileProviderAuthorities(context: Context): List<String> {
        val providers = try {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return emptyList()
        return providers.filter { it.name == FileProvider::class.java.name }
            .flatMap { it.authority.orEmpty().split(';') }
            .filter { it.isNotEmpty() }
    }

    companion object {
        private const val APK_TYPE = "application/vnd.android.package-archive"
    }
}
