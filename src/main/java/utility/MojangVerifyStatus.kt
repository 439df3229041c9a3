/*
 * Maps status bytes to named verification states; from returns null for unlisted bytes.
 */
package utility

enum class MojangVerifyStatus(val code: Byte)
{
    VERIFIED(0x02),
    VERIFYING(0x03),
    INVALID_AUTH_TOKEN(0x05);

    companion object 
    {
        fun from(value: Byte): MojangVerifyStatus? = MojangVerifyStatus.values().firstOrNull { it.code == value }
    }
}
