<?xml version="1.0" encoding="UTF-8"?>
<!-- support-v7 25.3.1 defines enum and flag attrs that androidx appcompat defines again; aapt refuses
     the second definition, so they stay here only as bare references. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="@*|node()">
        <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
    </xsl:template>
    <xsl:template match="attr[enum or flag]">
        <attr name="{@name}"/>
    </xsl:template>
</xsl:stylesheet>
