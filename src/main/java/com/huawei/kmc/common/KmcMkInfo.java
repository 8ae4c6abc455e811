package com.huawei.kmc.common;

/**
 * MK元信息.
 */
public class KmcMkInfo
{
    /**
     * Get the id of Domain
     * @return the id of Domain
     */
    public long getDomainId()
    {
        // Numeric fields start at -1 and times at null, so an unset record reads as invalid or
        // absent rather than as zero.
        return domainId;
    }

    /**
     * Get the id of Key
     * @return the id of Key
     */
    public long getKeyId()
    {
        return keyId;
    }

    /**
     * Get the status of MK,<br/>
     * 1 - Active,<br/>
     * 0 - Inactive,<br/>
     * 2 - To Be Active,<br/> 
     * -1 - Invalid.<br/>
     * @return the status of Key
     */
    public int getStatus()
    {
        // Uses the KmcKeyStatus numbering, so KmcKeyStatus.fromInteger turns it into the enum.
        return status;
    }

    /**
     * Get the type of the MK, for example :<br/>
     * 1 - Encrypt,<br/>
     * 2 - Integrity,<br/>
     * 3 - Encrypt Integrity,<br/> 
     * -1 - Invalid.<br/>
     * @return the type of Key
     */
    public int getKeyType()
    {
        // Uses the KmcKeyType numbering, and KmcKeyType.fromInteger converts it.
        return keyType;
    }

    /**
     * Get the generate type of the MK, for example :<br/>
     * 0 - Inner,<br/>
     * 1 - Import,<br/> 
     * -1 - Invalid.<br/>
     * @return the generate type of MK
     */
    public int getGenerateType()
    {
        // Uses the KmcMkGenerateFrom numbering, and KmcMkGenerateFrom.fromInteger converts it.
        return generateType;
    }

    /**
     * Get the created time of the MK
     */
    public KmcSysTime getMkCreateTime()
    {
        // Returns the stored reference itself, not a copy, and returns null until setMkCreateTime
        // is called.
        return mkCreateTimeUtc;
    }

    /**
     * Get the expired time of the MK
     */
    public KmcSysTime getMkExpiredTime()
    {
        return mkExpiredTimeUtc;
    }

    /**
     * Set the id of Domain
     * @param domainIdIn the Domain id
     */
    public void setDomainId(long domainIdIn)
    {
        this.domainId = domainIdIn;
    }

    /**
     * Set The id of the key
     * @param keyIdIn the key id
     */
    public void setKeyId(long keyIdIn)
    {
        this.keyId = keyIdIn;
    }

    /**
     * Set the status of the mk, for example :<br/>
     * 1 - Active,<br/>
     * 0 - Inactive,<br/>
     * 2 - To Be Active,<br/> 
     * -1 - Invalid.<br/>
     * @param statusIn the status of the mk
     */
    public void setStatus(int statusIn)
    {
        // No range check is made, so any int is stored as given.
        this.status = statusIn;
    }

    /**
     * Set The type of the mk, for example :<br/>
     * 1 - Encrypt,<br/>
     * 2 - Integrity,<br/>
     * 3 - Encrypt Integrity,<br/> 
     * -1 - Invalid.<br/>
     * @param keyTypeIn the type of the mk
     */
    public void setKeyType(int keyTypeIn)
    {
        this.keyType = keyTypeIn;
    }

    /**
     * Set the generate type of the mk, for example :<br/>
     * 0 - Inner,<br/>
     * 1 - Import,<br/> 
     * -1 - Invalid.<br/>
     * @param generateTypeIn the generate type of the mk
     */
    public void setGenerateType(int generateTypeIn)
    {
        this.generateType = generateTypeIn;
    }

    /**
     * Set the created time of the MK
     * @param mkCreateTimeUtcIn created time of the MK
     */
    public void setMkCreateTime(KmcSysTime mkCreateTimeUtcIn)
    {
        // Keeps the caller's object as passed, without copying it.
        this.mkCreateTimeUtc = mkCreateTimeUtcIn;
    }

    /**
     * Set the expired time of the MK
     * @param mkExpiredTimeUtcIn expired time of the MK
     */
    public void setMkExpiredTime(KmcSysTime mkExpiredTimeUtcIn)
    {
        this.mkExpiredTimeUtc = mkExpiredTimeUtcIn;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

    /**
     * Domain id
     */
    private long domainId = -1;

    /**
     * key id
     */
    private long keyId = -1;

    /**
     * 密钥类型：1-加解密密钥 ，2-完整性密钥，3-加解密+完整性密钥
     */
    private int keyType = -1;

    /**
     * key状态：0-inactive，1-active，2-待激活
     */
    private int status = -1;

    /**
     * mk生成方式，0-内部生成，1-外部导入
     */
    private int generateType = -1;

    /**
     * MK创建时间（UTC）
     */
    private KmcSysTime mkCreateTimeUtc = null;

    /**
     * MK过期时间（UTC）
     */
    private KmcSysTime mkExpiredTimeUtc = null;
}
