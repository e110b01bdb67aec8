package com.prinofen.factorycast.comm.xbf;

/**
 * Stand-in for the PLC communication library (see README): the PLC's in-rack modules and their
 * channels.
 */
public interface PremiumIOInterface
{
    StatusModule getStatusModule(int rack, int slot);

    DataChannelImage getChannelDataImage(int rack, int module, int channel, short size, boolean bitmap);

    void setChannelDataImage(int rack, int module, int channel, DataChannelImage image);

    DataEthMasterImage getEthernetMasterDataImage(int rack, int module, int channel);
}
