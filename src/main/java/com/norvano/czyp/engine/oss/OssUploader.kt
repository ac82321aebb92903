/*
 * Uploads a local file to Aliyun OSS with a temporary token. Each upload builds a fresh client
 * from the token's endpoint and credentials and stores the file under the token's dir and key. It
 * returns the file's URL, or null on failure.
 */
package com.norvano.czyp.engine.oss

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.norvano.czyp.entity.OssToken
import com.norvano.czyp.util.Logger
import java.io.File

/**
 * Aliyun Oss file uploader
 **/
object OssUploader {
    private fun createClient(context: Context, token: OssToken): OSSClient = OSSClient(context, token.endpoint, TokenCredentialProvider(token))

    fun upload(context: Context, token: OssToken, path: String?): String? {
        // A null path, a missing file, or a client or service failure each return null; all but
        // the null path are logged.
        if (path == null) return null
        val file = File(path)
        if (!file.exists()) {
            Logger.error("upload error: file not exist")
            return null
        }
        // Example: key abc with photo.jpg gives abc.jpg; a file with no extension gives "abc."
        // with a trailing dot.
        val newFileName = token.key + "." + file.extension
        val req = PutObjectRequest(token.bucket, token.dir + newFileName, path)
        try {
            createClient(context, token).putObject(req)
        } catch (e : ClientException) {
            Logger.error("upload error", e)
            return null
        } catch (e : ServiceException) {
            Logger.error("upload error", e)
            return null
        }
        return token.base_url + newFileName
    }

    /**
     * Hands the token's stored credentials to the OSS SDK whenever it asks for them.
     */
    private class TokenCredentialProvider(private val token: OssToken) : OSSFederationCredentialProvider() {
        override fun getFederationToken() = OSSFederationToken(
                token.token.access_key_id,
                token.token.access_key_secret,
                token.token.security_token,
                token.token.expire)
    }
}
