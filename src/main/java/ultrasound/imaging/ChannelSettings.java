/*
 * Keeps two outgoing byte blocks, a control block and a status block, for one device channel.
 * Setters clamp values, write them into these blocks and mirror them into the owner, cast to
 * FrameResult, so that setEnabled(true) can replay them later. readFrame appends both blocks to
 * the base frame on every fifth counter. buildHeader packs volume and profile index into header
 * bytes 2 and 3, holding a pending value for 8 headers before adopting the value reported through
 * onBytes. process feeds incoming bytes to the frame parser and, once a frame is complete, builds
 * a packet by focus mode, enhances it and passes it to the listener.
 */
package ultrasound.imaging;

public class ChannelSettings extends Device {
    public ByteReverseFilter filter;
    public FrameFilter decoder;
    /**
     * Header volume, kept in 30..105 by setExposure; after the hold runs out, buildHeader replaces
     * it with modeIndex. It is separate from getVolume, which reads the status block.
     */
    protected int volume;
    /**
     * Value reported by the device in onBytes, returned by getQuality and adopted as the volume by
     * buildHeader.
     */
    protected int modeIndex;
    /**
     * Number of remaining headers that still force the profile index and set bit 4; setZoom sets
     * it to 8.
     */
    protected int profileHold;
    protected int profileIndex;
    /**
     * Number of remaining headers that carry the volume with bit 7 set; setExposure sets it to 8.
     */
    protected int updateHold;
    /**
     * Bytes 4 to 13 hold frequency halves, squelch band, bass, mic, gain, treble, balance and scan
     * start and end.
     */
    public Packet2 controlBlock = new Packet2();
    public ControlPacket statusBlock = new ControlPacket();
    /**
     * Counters are reset whenever the channel is disabled.
     */
    private int packetCount = 0;
    private int frameCount = 0;

    public ChannelSettings() {
    }

    public int getTrebleRaw() {
        return (controlBlock.getByte10() & 0xFF);
    }

    public void setVolume(int value) {
        this.statusBlock.setVolume((byte) (value & 0xFF));
        getResult().setVolume(value);
    }

    /**
     * The byte stores half the value, so a stored 60 reads as 120.
     */
    public int getFrequencyLow() {
        return ((this.controlBlock.getByte4() & 0xFF) * 2);
    }

    public void setSquelch(int value) {
        // Clamps to 20 up to samplesPerLine minus 17; with 256 samples per line the upper bound is
        // 239.
        if (value < 20) {
            value = 20;
        } else if (value > (owner.getSamplesPerLine() - 1) - 16) {
            value = (owner.getSamplesPerLine() - 1) - 16;
        }
        // The byte holds half the value, so odd inputs lose their low bit; getSquelch doubles it
        // back, e.g. 101 is stored as 50 and read as 100.
        this.statusBlock.setSaturation((byte) ((value / 2) & 255));
        getResult().setSquelch(value);
        int stepSize = getStepSize();
        setToneRaw(findNearestChannel(value, stepSize));
        setTone(findNearestRow(value, stepSize));
    }

    public int getChannel() {
        int bassRaw = getBassRaw();
        return getResult().getChannelFor(bassRaw);
    }

    public void setChannel(int channel) {
        // Any channel at or above the count is reset to 0.
        if (channel >= getResult().getChannelCount()) {
            channel = 0;
        }
        this.statusBlock.setChannel((byte) (channel & 0xFF));
        getResult().setChannel(channel);
    }

    public int getBassRaw() {
        return (this.controlBlock.getByte7() & 0xFF);
    }

    public void setMode(int mode) {
        // A mode outside 0 to modeCount minus 1 is ignored and changes nothing.
        if (mode >= 0) {
            if (mode < getResult().getModeCount()) {
                getResult().setModeIndex(mode);
                this.statusBlock.setMode((byte) (mode & 0xFF));
                this.statusBlock.setHue((byte) (getResult().getModeValue(mode) & 0xFF));
                int stepSize = getStepSize();
                int squelch = getSquelch();
                // Changing the mode changes the hue and thus the step size, so the channel and row
                // are re-chosen from the current squelch.
                setToneRaw(findNearestChannel(squelch, stepSize));
                setTone(findNearestRow(squelch, stepSize));
            }
        }
    }

    public int getFrequencyHigh() {
        return ((this.controlBlock.getByte5() & 0xFF) * 2);
    }

    public void setTone(int value) {
        config.setToneByte((byte) (value & 0xFF));
    }

    public int getBalanceRaw() {
        return (this.controlBlock.getByte11() & 0xFF);
    }

    public int getPanRaw() {
        return this.statusBlock.getPan();
    }

    public int getToneRaw() {
        return (this.statusBlock.getThreshold() & 0xFF);
    }

    public int getMicGainRaw() {
        int offset = this.statusBlock.getOffset() & 0xFF;
        if (offset < 0) {
            return 0;
        }
        if (offset > 100) {
            return 100;
        }
        return offset;
    }

    public int getBankRaw() {
        return (this.statusBlock.getBrightness() & 0xFF);
    }

    /**
     * Uses the status-block volume byte as the index into focusTable.lengths, not the header
     * volume field.
     */
    public int getMemoryIndex() {
        int volumeIndex = getVolume();
        return getResult().focusTable.lengths[volumeIndex];
    }

    public int getVolume() {
        return (this.statusBlock.getVolume() & 0xFF);
    }

    public int getSquelch() {
        return ((this.statusBlock.getSaturation() & 0xFF) * 2);
    }

    public int getNoiseLevel() {
        int zone = getZone();
        return getResult().getNoiseValue(zone);
    }

    public int getZone() {
        return (this.statusBlock.getChannel() & 0xFF);
    }

    public int getStepSize() {
        // Hue is the status-block byte that setMode writes from the mode value. For example, hue
        // 200 with divisor 16 gives (200 + 8) / 16 = 13.
        int hue = this.statusBlock.getHue() & 0xFF;
        int filterIndex = getGainIndex();
        int divisor = owner.settings.divisors[filterIndex];
        // rounded division by the divisor of the current filter; a zero divisor yields 1
        return divisor == 0 ? 1 : (hue + (divisor / 2)) / divisor;
    }

    public int getRange() {
        int volumeIndex = getVolume();
        return getResult().getRangeValue(volumeIndex);
    }

    /**
     * The owner must be a FrameResult; any other owner makes this cast throw ClassCastException.
     */
    public FrameResult getResult() {
        return (FrameResult) owner;
    }

    @Override
    public void setEnabled(boolean enable) {
        if (enable) {
            // All stored values are read before any setter runs, because the setters write back
            // into the result. setFrequency overwrites the stored squelch value through
            // setSquelchRaw, and setSquelch overwrites the stored tone value through setToneRaw.
            int frequencyLow = getResult().getFrequencyLow();
            int frequencyHigh = getResult().getFrequencyHigh();
            int scanStart = getResult().getScanStart();
            int scanEnd = getResult().getScanEnd();
            int gainValue = getResult().getGainValue();
            int bassValue = getResult().getBassValue();
            int squelchValue = getResult().getSquelchValue();
            int trebleValue = getResult().getTrebleValue();
            int balanceValue = getResult().getBalanceValue();
            // Frequency is applied before the raw squelch value, so the value stored earlier, not
            // the band setFrequency picks, ends up in the control block.
            setFrequency(frequencyLow, frequencyHigh);
            setScanRange(scanStart, scanEnd);
            setGainRaw(gainValue);
            setBassRaw(bassValue);
            setSquelchRaw(squelchValue);
            setTrebleRaw(trebleValue);
            setBalanceRaw(balanceValue);
            int squelch = getResult().getSquelch();
            int storedMode = getResult().getModeIndex();
            int bankValue = getResult().getBankValue();
            int channel = getResult().getChannel();
            int micGainValue = getResult().getMicGainValue();
            int panValue = getResult().getPanValue();
            int voxValue = getResult().getVoxValue();
            int toneValue = getResult().getToneValue();
            int storedVolume = getResult().getVolume();
            // Squelch is set before mode and channel; setMode recomputes tone from the squelch that
            // setSquelch just wrote, and the stored tone is then applied last.
            setSquelch(squelch);
            setMode(storedMode);
            setChannel(channel);
            setBankRaw(bankValue);
            setMicGainRaw(micGainValue);
            setPanRaw(panValue);
            setVoxRaw(voxValue);
            // Applied after setSquelch and setMode so that the stored tone replaces the one those
            // calls computed.
            setToneRaw(toneValue);
            setVolume(storedVolume);
        }
        super.setEnabled(enable);
    }

    @Override
    public void process(byte[] data) {
        // frameCount counts every call; packetCount counts only completed frames.
        this.frameCount++;
        if (!isBlocked()) {
            FrameParser parser = this.frameParser;
            // Data is fed only while the parser's row count matches the owner's line count;
            // otherwise the bytes are ignored.
            if (parser.rows == this.owner.settings.lines) {
                int feed = parser.feed(data);
                // A feed result of 2 or more marks a complete frame. A result of 3 also suppresses
                // the plain data packet in focus 0 and 1.
                if (feed >= 2) {
                    this.packetCount++;
                    byte frameIndex = parser.getFrameIndex();
                    byte[] frame = parser.getFrame();
                    byte[] extraFrame = parser.getExtraFrame();
                    if (this.filter != null) {
                        frame = this.filter.reverseBytes(frame);
                    }
                    int focus = getFocus();
                    if (this.compoundProcessor != null) {
                        // A frame index with the high bit set marks a compound block, which is
                        // combined using that block's size and the gain index. A null result drops
                        // the frame.
                        if ((frameIndex & 0x80) != 0) {
                            int blockIndex = getResult().getBlockIndex(frameIndex);
                            frame = this.compoundProcessor.compound(frame, getResult().getBlockSize(blockIndex), getGainIndex());
                        }
                        if (frame == null) {
                            return;
                        }
                    }
                    // The audio player runs only in focus 7.
                    if (focus == 7) {
                        AudioPlayer.getInstance().setEnabled(true);
                    } else {
                        AudioPlayer.getInstance().setEnabled(false);
                    }
                    Packet packet = null;
                    // Focus 5, 6 and 7 build voice, alt and data packets from the extra frame.
                    // Focus 0 and 1 get a new DataPacket. Any other focus, or a missing extra
                    // frame, leaves the packet null and the frame is dropped.
                    if (focus != 0 && focus != 1) {
                        if (extraFrame != null) {
                            if (5 == getFocus()) {
                                packet = buildVoicePacket(extraFrame);
                            } else if (6 == getFocus()) {
                                packet = buildAltPacket(extraFrame);
                            } else if (7 == getFocus()) {
                                packet = buildDataPacket(parser.getRawExtraFrame());
                            }
                        }
                    } else if (feed != 3) {
                        packet = new DataPacket();
                    }
                    if (packet != null) {
                        ExamConfig examConfig = ((FrameResult) this.owner).getExamConfig();
                        // Falls back to the owner's own exam config when the result has none.
                        if (examConfig == null) {
                            examConfig = this.owner;
                        }
                        packet.timestamp = parser.timestamp;
                        packet.examConfig = examConfig;
                        packet.mode = getGainIndex();
                        packet.channel = getQuality();
                        ((DataPacket) packet).sampleCount = getMode();
                        ((DataPacket) packet).valid = isEnabled();
                        ((DataPacket) packet).channelIndex = getGain();
                        ((DataPacket) packet).status = getFilterModeValue();
                        int lines = examConfig.settings.lines;
                        if (lines > 0) {
                            int samples = examConfig.settings.samples;
                            // Enhancement runs only when the frame length equals lines times
                            // samples; 128 lines of 256 samples need exactly 32768 bytes. Any
                            // other length drops the packet.
                            if (samples > 0 && (lines * samples) == frame.length) {
                                Enhancer enhancer = Enhancer.getInstance();
                                enhancer.setPresetIndex(((DataPacket) packet).status);
                                enhancer.setEnhanceMode(getSequence());
                                packet.rawData = enhancer.enhance(frame, examConfig.settings.lines, examConfig.settings.samples);
                                // A failed enhancement drops the frame.
                                if (packet.rawData == null) {
                                    return;
                                }
                                // Focus 1 packets are transformed by depth first, and a null
                                // transform result drops them.
                                if (this.focus == 1) {
                                    packet = Transformer.transform(packet, getDepth());
                                    if (packet == null || this.listener == null) {
                                        return;
                                    }
                                } else if (this.listener == null) {
                                    return;
                                }
                                this.listener.onFrame(packet);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public byte[] readFrame(int counter) {
        // Control and status blocks are appended only on counters that are multiples of 5,
        // matching getVoiceBlock and getStatusBlock.
        byte[] frame = ImageFrame.concat(super.readFrame(counter), getVoiceBlock(counter));
        return ImageFrame.concat(frame, getStatusBlock(counter));
    }

    /**
     * Target is the band's midpoint scaled by the current filter's depth scale; start 100, width
     * 40 and scale 0.5 give 60. A linear search returns the band position closest to the target,
     * keeping the lower index on ties, and returns 0 when the table is empty.
     */
    public int findNearestBand(int start, int width) {
        int filterIndex = getGainIndex();
        float depthScale = this.owner.getDepthScale(filterIndex);
        float target = ((float) (start + (width / 2))) * depthScale;
        int bandCount = getResult().focusTable.count;
        int nearest = 0;
        float bestDistance = 1000000.0f;
        for (int band = 0; band < bandCount; band++) {
            float distance = Math.abs(getResult().focusTable.positions[band] - target);
            if (distance < bestDistance) {
                nearest = band;
                bestDistance = distance;
            }
        }
        return nearest;
    }

    @Override
    public void decreaseGain() {
        // Lowers the volume by one step and stops at the lower bound of 30.
        if (this.volume > 30) {
            setExposure(this.volume - 1);
        }
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        // Disabling resets both counters and turns the audio player off.
        if (!enabled) {
            this.packetCount = 0;
            this.frameCount = 0;
            AudioPlayer.getInstance().setEnabled(false);
        }
    }

    @Override
    public void onBytes(byte[] bytes) {
        super.onBytes(bytes);
        // A message of at least 4 bytes that starts with these two byte values carries the mode
        // index in the low 7 bits of byte 3; byte 3 of 0x85 gives 5.
        if (bytes.length >= 4 && bytes[0] == 90 && bytes[1] == -91) {
            this.modeIndex = bytes[3] & Byte.MAX_VALUE;
        }
    }

    /**
     * Uses the same scaled midpoint target as findNearestBand but measures against channel
     * centers. The first closest channel wins, and 0 is returned when there are no channels.
     */
    public int findNearestChannel(int start, int width) {
        int filterIndex = getGainIndex();
        float depthScale = this.owner.getDepthScale(filterIndex);
        float target = ((float) (start + (width / 2))) * depthScale;
        int channelTotal = getResult().getChannelTotal();
        int nearest = 0;
        float bestDistance = 1000000.0f;
        int channel = 0;
        while (channel < channelTotal) {
            float distance = getResult().getChannelCenter(channel) - target;
            if (distance < 0.0f) {
                distance = -distance;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = channel;
            }
            channel++;
        }
        return nearest;
    }

    /**
     * Only the blocks between scan start and scan end are reversed. The params copy the current
     * control-block settings so the decoder filters the data over the scan and frequency ranges;
     * buildAltPacket differs only in using the unsigned filter.
     */
    public VoicePacket buildVoicePacket(byte[] data) {
        int scanStart = getScanStart();
        int scanEnd = getScanEnd();
        if (this.filter != null) {
            data = this.filter.reverseBlocks(data, scanStart, scanEnd);
        }
        VoicePacket voicePacket = new VoicePacket();
        VoicePacket.Params params = new VoicePacket.Params();
        params.data = data;
        params.start = getFrequencyLow();
        // End is start plus the high frequency value, both in doubled units read from the control block.
        params.end = params.start + getFrequencyHigh();
        params.channel = getChannel();
        params.level = getGainRaw();
        params.balance = getSquelchRaw();
        params.filterRaw = scanStart;
        params.trebleRaw = scanEnd;
        params.memoryRaw = getMemoryRaw();
        params.power = getBalanceRaw();
        params.frameRate = getResult().getFrameRate();
        params.filtered = this.decoder.filterFrame(params.data, params.filterRaw, params.trebleRaw, params.start, params.end);
        voicePacket.data = params;
        return voicePacket;
    }

    public int findNearestRow(int start, int width) {
        int filterIndex = getGainIndex();
        float depthScale = this.owner.getDepthScale(filterIndex);
        float target = depthScale * ((float) (start + (width / 2)));
        int rowTotal = getResult().getRowTotal();
        int columnTotal = getResult().getColumnTotal();
        int nearestRow = 0;
        float bestDistance = 1000000.0f;
        // pick the row whose average cell value is closest to the target
        for (int row = 0; row < rowTotal; row++) {
            float sum = 0.0f;
            for (int column = 0; column < columnTotal; column++) {
                sum += getResult().getCell(row, column);
            }
            // With zero columns the average is NaN, no comparison succeeds, and row 0 is returned.
            float distance = (sum / ((float) columnTotal)) - target;
            if (distance < 0.0f) {
                distance = -distance;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                nearestRow = row;
            }
        }
        return nearestRow;
    }

    /**
     * Data must hold at least 16384 bytes: 4096 row bytes followed by 12288 mask bytes. A shorter
     * array makes arraycopy throw.
     */
    public RawFrame buildDataPacket(byte[] data) {
        RawFrame rawFrame = new RawFrame();
        RawFrame.FrameData frameData = new RawFrame.FrameData();
        byte[] rowBytes = new byte[4096];
        System.arraycopy(data, 0, rowBytes, 0, 4096);
        frameData.removeBlankRows(rowBytes);
        frameData.bitDepth = getSquelch();
        frameData.offsetX = getStepSize();
        // Line stride is squelch plus step size; for example, squelch 100 and step 13 give 113.
        frameData.lineStride = frameData.bitDepth + frameData.offsetX;
        frameData.columns = getBankRaw();
        frameData.rows = getNoiseLevel();
        frameData.offsetY = getPanRaw();
        frameData.gainLevel = getMicGainRaw();
        frameData.blackLevel = getToneRaw();
        frameData.parity = getMemoryIndex();
        frameData.scale = getResult().getScale();
        frameData.frameCount = getMemoryIndex();
        frameData.peakLevel = getRange();
        byte[] maskBytes = new byte[12288];
        System.arraycopy(data, 4096, maskBytes, 0, 12288);
        PacketSender sender = PacketSender.getInstance();
        // The memory index seeds the sender's sequence before the mask bytes are processed, and it
        // is also used for parity and frameCount.
        sender.setSequence(frameData.frameCount);
        frameData.maskData = sender.process(maskBytes);
        // Threshold is half the peak; a range of 200 gives 100, and the average level is fixed at
        // 128.
        frameData.thresholdLevel = frameData.peakLevel / 2;
        frameData.averageLevel = 128;
        rawFrame.data = frameData;
        return rawFrame;
    }

    @Override
    protected byte[] buildHeader(int counter) {
        byte[] header = super.buildHeader(counter);
        if (header != null && header.length >= 4) {
            // byte 2: focus mode bits, profile index and profile-update flag; byte 3: volume and volume-update flag
            header[2] |= (byte) ((((this.focus == 5 || this.focus == 6) ? 2 : 0) | (this.focus == 7 ? 3 : 0)) << 2);
            // Mask -20 clears bits 0, 1 and 4 so the profile index and its flag are rewritten on
            // each header.
            header[2] &= -20;
            header[2] |= (byte) (this.profileIndex & 3);
            // Byte 3 is rebuilt from scratch: the low 7 bits hold the volume and bit 7 flags a
            // pending update. Volume 80 during the hold is sent as 80 | 0x80.
            header[3] = 0;
            header[3] = (byte) (header[3] | ((byte) (this.volume & Byte.MAX_VALUE)));
            if (this.updateHold > 0) {
                this.updateHold--;
                header[3] |= Byte.MIN_VALUE;
            } else if (this.volume != this.modeIndex) {
                this.volume = this.modeIndex;
                // Once the hold is over, the device-reported value replaces the volume and is
                // pushed to the owner's gain level.
                this.owner.setGainLevel(this.modeIndex);
            }
            // The profile index works the same way: setZoom holds it for 8 headers with bit 4
            // set, after that the current filter index wins.
            if (this.profileHold > 0) {
                this.profileHold--;
                header[2] |= 16;
            } else {
                int filterIndex = getGainIndex();
                if (this.profileIndex != filterIndex) {
                    this.profileIndex = filterIndex;
                    this.owner.setZoomLevel(filterIndex);
                }
            }
        }
        return header;
    }

    public AltPacket buildAltPacket(byte[] data) {
        int scanStart = getScanStart();
        int scanEnd = getScanEnd();
        if (this.filter != null) {
            data = this.filter.reverseBlocks(data, scanStart, scanEnd);
        }
        AltPacket altPacket = new AltPacket();
        AltPacket.Params params = new AltPacket.Params();
        params.data = data;
        params.start = getFrequencyLow();
        params.end = params.start + getFrequencyHigh();
        params.channel = getChannel();
        params.level = getGainRaw();
        params.balance = getSquelchRaw();
        params.filterRaw = scanStart;
        params.trebleRaw = scanEnd;
        params.memoryRaw = getMemoryRaw();
        params.power = getBalanceRaw();
        params.frameRate = getResult().getFrameRate();
        params.filtered = this.decoder.filterFrameUnsigned(params.data, params.filterRaw, params.trebleRaw, params.start, params.end);
        altPacket.data = params;
        return altPacket;
    }

    /**
     * A negative start is ignored. An end at or past the owner's line setting shifts the window so
     * that it ends at the last line and keeps its span; start 100 and end 140 with 128 lines
     * become 87 to 127. The range is stored only if it covers 16 to 64 lines.
     */
    public synchronized void setScanRange(int start, int end) {
        if (start >= 0) {
            if (end >= this.owner.settings.lines) {
                int shiftedStart = (this.owner.getLineCount() - (end - start)) - 1;
                end = this.owner.getLineCount() - 1;
                start = shiftedStart;
            }
            if (end > start) {
                int lineCount = (end - start) + 1;
                if (lineCount >= 16) {
                    if (lineCount <= 64) {
                        this.controlBlock.setByte12((byte) (start & 255));
                        this.controlBlock.setByte13((byte) (end & 255));
                        getResult().setScanStart(start);
                        getResult().setScanEnd(end);
                    }
                }
            }
        }
    }

    @Override
    public int getFocus() {
        return this.focus;
    }

    @Override
    public void setExposure(int value) {
        // Volume is clamped to 30..105 and then held for 8 headers so the device confirms it.
        if (value < 30) {
            value = 30;
        } else if (value > 105) {
            value = 105;
        }
        super.setExposure(value);
        this.volume = value;
        this.updateHold = 8;
    }

    /**
     * Start is raised to the minimum, and width is clamped between the low bound and the maximum.
     * Nothing changes unless start plus width is less than the sample count.
     */
    public void setFrequency(int start, int width) {
        int frequencyMin = getResult().getFrequencyMin();
        int frequencyLowBound = getResult().getFrequencyLowBound();
        int frequencyMax = getResult().getFrequencyMax();
        if (start < frequencyMin) {
            start = frequencyMin;
        }
        if (width < frequencyLowBound) {
            width = frequencyLowBound;
        } else if (width > frequencyMax) {
            width = frequencyMax;
        }
        if (start + width < this.owner.settings.samples) {
            // The bytes store halves, so start 121 is stored as 60 and read back by
            // getFrequencyLow as 120.
            this.controlBlock.setByte4((byte) ((start / 2) & 255));
            this.controlBlock.setByte5((byte) ((width / 2) & 255));
            // Changing the frequency re-chooses the squelch band and tone row from the new
            // midpoint.
            setSquelchRaw(findNearestBand(start, width));
            setTone(findNearestRow(start, width));
            getResult().setFrequencyLow(start);
            getResult().setFrequencyHigh(width);
        }
    }

    @Override
    public void increaseGain() {
        // Steps the volume up by one but never above 105.
        if (this.volume < 105) {
            setExposure(this.volume + 1);
        }
    }

    @Override
    public void setZoom(int index) {
        if (index < 0) {
            index = 0;
        } else if (index > 3) {
            index = 3;
        }
        super.setZoom(index);
        this.profileIndex = index;
        this.profileHold = 8;
    }

    @Override
    public int getQuality() {
        return this.modeIndex;
    }

    protected byte[] getVoiceBlock(int counter) {
        // Only counters 0, 5, 10 and other multiples of 5 carry the block; other counters return
        // null.
        if (counter % 5 != 0) {
            return null;
        }
        return this.controlBlock.toBytes();
    }

    protected byte[] getStatusBlock(int counter) {
        if (counter % 5 != 0) {
            return null;
        }
        return this.statusBlock.buildPacket();
    }

    /**
     * Each raw setter writes one block byte and mirrors the value into the result so that
     * setEnabled can replay it.
     */
    public void setSquelchRaw(int value) {
        this.controlBlock.setByte6((byte) (value & 255));
        getResult().setSquelchValue(value);
    }

    public void setGainRaw(int value) {
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        this.controlBlock.setByte9((byte) (value & 255));
        getResult().setGainValue(value);
    }

    public void setTrebleRaw(int value) {
        this.controlBlock.setByte10((byte) (value & 255));
        getResult().setTrebleValue(value);
    }

    public void setBassRaw(int value) {
        // A value at or above the result's bass limit is reset to 0.
        if (value >= getResult().getBassLimit()) {
            value = 0;
        }
        this.controlBlock.setByte7((byte) (value & 255));
        getResult().setBassValue(value);
    }

    public int getSquelchRaw() {
        return (this.controlBlock.getByte6() & 0xFF);
    }

    public void setBalanceRaw(int value) {
        this.controlBlock.setByte11((byte) (value & 255));
        getResult().setBalanceValue(value);
    }

    public int getGainRaw() {
        int value = this.controlBlock.getByte9() & 255;
        if (value < 0) {
            return 0;
        }
        if (value > 100) {
            return 100;
        }
        return value;
    }

    public void setPanRaw(int value) {
        this.statusBlock.setPan(value);
        getResult().setPanValue(value);
    }

    public synchronized int getScanEnd() {
        return (this.controlBlock.getByte13() & 0xFF);
    }

    public void setVoxRaw(int value) {
        this.statusBlock.setFilter((byte) (value & 255));
        getResult().setVoxValue(value);
    }

    public synchronized int getScanStart() {
        return (this.controlBlock.getByte12() & 0xFF);
    }

    /**
     * Writes the status-block threshold byte, which getToneRaw reads back.
     */
    public void setToneRaw(int value) {
        this.statusBlock.setThreshold((byte) (value & 255));
        getResult().setToneValue(value);
    }

    public int getMicRaw() {
        return (this.controlBlock.getByte8() & 0xFF);
    }

    public void setMicGainRaw(int value) {
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        this.statusBlock.setOffset((byte) (value & 255));
        getResult().setMicGainValue(value);
    }

    /**
     * The treble byte is mapped to a memory level by the result.
     */
    public int getMemoryRaw() {
        int trebleRaw = getTrebleRaw();
        return getResult().getMemoryLevel(trebleRaw);
    }

    public void setBankRaw(int value) {
        // A negative value is ignored; larger values are capped at the owner's line count minus 1.
        if (value >= 0) {
            if (value >= this.owner.getLineCount()) {
                value = this.owner.getLineCount() - 1;
            }
            this.statusBlock.setBrightness((byte) (value & 255));
            getResult().setBankValue(value);
        }
    }
}
