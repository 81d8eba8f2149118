/*
 * Wraps the Play Billing client to sell one in-app product and keeps a stored subscription flag
 * matching what the store reports. Both public entry points first load the product details through
 * loadSkuDetails, which connects the client on demand through withConnectedBillingClient. Purchase
 * results come back asynchronously, either to onPurchasesUpdated after a billing flow or to
 * onQueryPurchasesResponse after a status check. Both paths reduce the purchase state,
 * acknowledgement and an RSA signature check to a Boolean. They hand it to changeSubStatus, which
 * stores it through CustomizationHelper and refreshes the AdmobHelper prefs only when the value
 * flips.
 */
package com.galberex.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Acts as the purchase-update listener of the client it builds in init and as the listener for
 * purchase queries, so every result arrives in the two override methods. getInstance in the
 * companion returns one stored instance for reuse.
 */
public class PlayBillingClient(application: Application) : PurchasesUpdatedListener, PurchasesResponseListener {
    /**
     * Built once in init with pending purchases enabled; the connection is opened lazily on first
     * use, not at construction.
     */
    private val mBillingClient: BillingClient
    /**
     * Holds the application context, not an Activity, so the stored instance does not keep a
     * screen alive.
     */
    private val mContext: Context

    /**
     * Only OK passes the list on to handlePurchases; ITEM_ALREADY_OWNED is only logged, and any
     * other code, such as a user cancel, leaves the stored status unchanged.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when(billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> handlePurchases(purchases)
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> Log.d(TAG, "Item is already owned")
        }
    }

    /**
     * Confirms the product SKU exists before asking for owned purchases. Both checkStatus calls
     * report to onQueryPurchasesResponse, and each OK, non-empty reply rewrites the stored status,
     * so whichever reply arrives last decides it.
     */
    fun checkSubscriptionStatus() {
        loadSkuDetails(SKU, { skus ->
            if (skus.isNotEmpty()) {
                checkStatus(BillingClient.SkuType.SUBS, SUBSCRIPTION_SKU_NAME)
                checkStatus(BillingClient.SkuType.INAPP, PURCHASE_SKU_NAME)
            } else {
                Log.e(TAG, "Cannot find iap $SKU")
            }
        }, { msg ->
            Log.e(TAG, msg)
        })
    }

    /**
     * Queries owned purchases of the given type; the answer goes to onQueryPurchasesResponse on
     * this object.
     */
    private fun checkStatus(skuType: String, skuName: String) {
        mBillingClient.queryPurchasesAsync(skuType, this)
    }

    /**
     * Each failure before the purchase screen opens reaches onFail with a readable message:
     * product not found, no connection, already owned or any other launch code. A successful
     * launch only means the screen opened; the outcome arrives later in onPurchasesUpdated.
     */
    fun buySubscription(activity: Activity, onFail: (String) -> Unit) {
        loadSkuDetails(SKU, { skus ->
            if (skus.isNotEmpty()) {
                // Only one SKU is requested, so the first entry is that product.
                val subscriptionSkuDetails = skus.first()
                val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(subscriptionSkuDetails)
                        .build()
                val result = mBillingClient.launchBillingFlow(activity, flowParams)

                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Start billing flow - OK")
                } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    onFail("Item already owned")
                    Log.d(TAG, "Item already owned")
                } else {
                    onFail("Cannot purchase this subscription")
                    Log.e(TAG, "Cannot purchase subscription: ${result.responseCode}")
                }
            } else {
                onFail("Cannot find iap $SKU")
                Log.e(TAG, "Cannot find iap $SKU")
            }
        }, { msg ->
            onFail(msg)
            Log.e(TAG, msg)
        })
    }

    /**
     * Runs onSuccess at once when the client is already connected; otherwise it starts a
     * connection and runs onSuccess from the setup callback. A failed setup or a disconnect calls
     * onFailed, and nothing retries, so the caller must try again later.
     */
    private fun withConnectedBillingClient(
            onSuccess: () -> Unit,
            onFailed: () -> Unit
    ) {
        if (mBillingClient.isReady) {
            onSuccess()
        } else {
            mBillingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        onSuccess()
                    } else {
                        Log.e(TAG, "Failed to finish billing client setup: ${result.responseCode}, ${result.debugMessage}")
                        onFailed()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.e(TAG, "Billing service disconnected")
                    onFailed()
                }
            })
        }
    }

    /**
     * Asks for details of the single given SKU as an in-app product. It reports a non-empty list
     * to onSuccess; a non-OK code and an OK code with a null or empty list both end in onFail with
     * the same message.
     */
    private fun loadSkuDetails(
            sku: String,
            onSuccess: (List<SkuDetails>) -> Unit,
            onFail: (msg: String) -> Unit
    ) {
        // One-element list, for example ["pay_co"] when called with SKU.
        val skuList = mutableListOf<String>().also { it.add(sku) }
        // The builder is only built inside the connection callback, after the client is ready.
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)


        // A connection failure reaches onFail as "Failed to connect" without any query being sent.
        withConnectedBillingClient({
            mBillingClient.querySkuDetailsAsync(params.build()) { result, skuDetailsList ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (!skuDetailsList.isNullOrEmpty()) {
                        onSuccess(skuDetailsList)
                    } else {
                        Log.e(TAG, "Cannot find iap $SKU")
                        onFail("Cannot find iap $sku")
                    }

                } else {
                    Log.e(TAG, "Cannot find iap $SKU")
                    onFail("Cannot find iap $sku")
                }
            }
        }, { onFail("Failed to connect")})
    }

    /**
     * An empty or null list returns early and leaves the stored status untouched.
     */
    private fun handlePurchases(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) return

        var subscritpion: Purchase? = null
        var purchased: Purchase? = null

        // When several purchases match the same branch, the later one in the list replaces the
        // earlier.
        purchases.forEach {
            when {
                it.skus.contains(SKU) -> subscritpion = it
                it.skus.contains(PURCHASE_SKU_NAME) -> purchased = it
            }
        }
        var sub = false
        // sub is the fallback status used below when a fresh acknowledgement succeeds but the
        // signature check fails.
        if (purchased != null && purchased!!.isAcknowledged) {
            sub = verifyPurchase(purchased!!.originalJson, purchased!!.signature)
        }
        val subState = subscritpion?.purchaseState
        when {
            // No matching purchase, or one still pending or unspecified, clears the status.
            subState == null || subState != Purchase.PurchaseState.PURCHASED -> {
                changeSubStatus(false)
            }
            // A purchased but unacknowledged item has to be acknowledged or the store refunds it.
            // The status is set only inside the acknowledgement callback, and a failed
            // acknowledgement clears it.
            !subscritpion!!.isAcknowledged -> {
                val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(subscritpion!!.purchaseToken)
                        .build()
                mBillingClient?.acknowledgePurchase(params) { result ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "Purchase was acknowledged")
                        val isVerified = verifyPurchase(
                                subscritpion!!.originalJson, subscritpion!!.signature
                        )
                        if (!isVerified) {
                            changeSubStatus(sub)
                            Log.d(TAG, "Purchase is not verified")
                        } else {
                            changeSubStatus(true)
                            Log.d(TAG, "Purchase is verified")
                        }
                    } else {
                        Log.e(TAG, "Cannot acknowledge purchase")
                        changeSubStatus(false)
                    }
                }
            }
            else -> {
                val isVerified = verifyPurchase(subscritpion!!.originalJson, subscritpion!!.signature)
                if (!isVerified) {
                    changeSubStatus(false)
                    Log.d(TAG, "Purchase is not verified")
                } else {
                    changeSubStatus(true)
                    Log.d(TAG, "Purchase is verified")
                }
            }
        }
    }

    /**
     * Reads the stored flag before overwriting it so the ad settings refresh only on a change. For
     * example, stored true with new true writes again but skips AdmobHelper, while stored true
     * with new false triggers the refresh.
     */
    private fun changeSubStatus(status: Boolean) {
        val realStatus = CustomizationHelper.getSubStatus(mContext)
        CustomizationHelper.setSubStatus(status, mContext)
        if (realStatus != status)
            AdmobHelper.getInstance(mContext)?.updateAdmobPrefs(mContext)
    }

    /**
     * Turns every failure from verify into false, logging it by kind, so callers only ever see a
     * Boolean. Empty data, a key that cannot be parsed and a bad signature all count as not
     * verified.
     */
    private fun verifyPurchase(signedData: String, signature: String): Boolean {
        return try {
            // Parsed by generatePublicKey as an X.509-encoded RSA key; it must be the key that
            // signed the purchase data, or every check returns false.
            val base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmfq+yA7ePYdUw/OIdP3I0U4aKQ4Dal9rL9bhlo0FuAt6qvYwQ3Sq6FwrWnxHSonM7DW9JvnFOHwujJy2qzQLKY4lkbKkCa94H6BkhVyHLqW9GP+Qkkq+x96r7B4ir6qNKXE1pYLSrsFEMHr13AYpIqWiF9RfK5juNRBg+5cNZvmIzCWcvtDHDeXzOJzE6RcDEK6wWyrfyshXWCnZk4/vOli6W+IgM15AsYb3CgRTjU/IjV9gQllfuynb+E2RJY90EE9fCQhEMO2C8k+MUK8EqDDaFd55XQKfccnjjl59bo3G0u7zX1JXy3EyWwkPpByF/lh/NahqDQMGh1b9PVgwmwIDAQAB"
            val result =  verify(base64Key, signedData, signature)
            result
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Purchase verification failed: missing data")
            e.printStackTrace()
            false
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "Wrong algorithm")
            e.printStackTrace()
            false
        } catch (e: InvalidKeySpecException) {
            Log.e(TAG, "Invalid key specification")
            e.printStackTrace()
            false
        } catch (e: InvalidKeyException) {
            Log.e(TAG, "Invalid key specification")
            e.printStackTrace()
            false
        } catch (e: SignatureException) {
            Log.e(TAG, "Signature exception")
            e.printStackTrace()
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, encoded in base64
     * @return true if the data is valid, false otherwise
     */
    @Throws(IllegalArgumentException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class, InvalidKeyException::class, SignatureException::class)
    private fun verify(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // The emptiness check runs first, so missing data surfaces as IllegalArgumentException
        // rather than as a decode or crypto error.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            throw IllegalArgumentException("Purchase verification failed: missing data")
        }
        val key = generatePublicKey(base64PublicKey)
        return verifySignature(key, signedData, signature)
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     * @return publicKey public key object
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        // Base64.DEFAULT accepts line breaks. An invalid encoding throws IllegalArgumentException,
        // which verifyPurchase catches.
        val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
        val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
        return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
    }

    /**
     * Checks the SHA1withRSA signature over the UTF-8 bytes of the JSON exactly as received, so
     * any change to the string, even whitespace, makes it fail. The four listed exception types
     * are rethrown so verifyPurchase can log them by kind, while any other exception becomes false
     * here.
     */
    @Throws(IllegalArgumentException::class, NoSuchAlgorithmException::class, InvalidKeyException::class, SignatureException::class)
    private fun verifySignature(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        return try {
            val signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            val signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            signatureAlgorithm.update(signedData.toByteArray());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed");
                return false;
            }
            true
        } catch (e: NoSuchAlgorithmException) {
            throw e
        } catch (e: InvalidKeyException) {
            throw e
        } catch (e: SignatureException) {
            throw e
        } catch (e: IllegalArgumentException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            false
        };
    }

    /**
     * An OK reply with an empty list leaves the stored status as it was, and a non-OK reply is
     * only logged. Otherwise the first purchase must be PURCHASED, acknowledged and correctly
     * signed to store true; anything else stores false.
     */
    override fun onQueryPurchasesResponse(
            billingClient: BillingResult,
            purchases: MutableList<Purchase>
    ) {
        if (billingClient.responseCode == BillingClient.BillingResponseCode.OK) {
             if (purchases.isNotEmpty()) {
                var sub = false
                // Only the first returned purchase decides the status
                purchases.first().let {
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED && it.isAcknowledged) {
                        sub = verifyPurchase(
                            it.originalJson, it.signature
                        )
                    }
                }
                changeSubStatus(sub)
            }
        } else {
            Log.e(TAG, "Cannot check purchases status")
        }
    }

    /**
     * The two algorithm names are standard JCA identifiers, used by generatePublicKey and
     * verifySignature.
     */
    companion object {
        private const val SIGNATURE_ALGORITHM = "SHA1withRSA"
        private const val KEY_FACTORY_ALGORITHM = "RSA"
        private var mInstance: PlayBillingClient? = null
        const val TAG = "PlayBillingClient"
        const val SKU_TYPE = "inapp"

        const val SKU = "pay_co"
        private const val SUBSCRIPTION_SKU_NAME = "monthly_subs_co2"
        private const val PURCHASE_SKU_NAME = SKU

        private const val TEST_INAPP_1 = "android.test.purchased"
        private const val TEST_INAPP_2 = "android.test.canceled"
        private const val TEST_INAPP_3 = "android.test.item_unavailable"

        /**
         * Creates the instance on the first call and returns the same one afterwards; the
         * application passed to later calls is ignored.
         */
        fun getInstance(application: Application): PlayBillingClient {
            if (mInstance == null) mInstance = PlayBillingClient(application)
            return mInstance!!
        }
    }

    /**
     * Assigns both vals. Registering this as listener routes every purchase update from this
     * client to onPurchasesUpdated.
     */
    init {
        mContext = application.applicationContext
        mBillingClient = BillingClient.newBuilder(application.applicationContext)
                .setListener(this)
                .enablePendingPurchases()
                .build()
    }
}
