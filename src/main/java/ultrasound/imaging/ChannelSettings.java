package ultrasound.imaging;

/**
 * Keeps two parameter blocks: controlBlock is read back by the get methods, statusBlock is filled
 * by the set methods and sent every fifth frame together with controlBlock.
 */
public class ChannelSettings extends Device {
    public ByteReverseFilter filter;
    public FrameFilter decoder;
    protected int volume;
    protected int modeIndex;
    protected int holdCounter2;
    protected int profileIndex;
    protected int updateHold;
    public Packet2 controlBlock = new Packet2();
    public ControlPacket statusBlock = new ControlPacket();
    private int packetCount = 0;
    private int frameCount = 0;

    public ChannelSettings() {
    }

    public int getVolume() {
        return (controlBlock.getByte10() & 0xFF);
    }

    public void setVolume(int i) {
        this.statusBlock.setGain((byte) (i & 0xFF));
        getResult().setVolume(i);
    }

    public int getSquelch() {
        return ((this.controlBlock.getByte4() & 0xFF) * 2);
    }

    public void setSquelch(int i) {
        if (i < 20) {
            i = 20;
        } else if (i > (owner.getSamplesPerLine() - 1) - 16) {
            i = (owner.getSamplesPerLine() - 1) - 16;
        }
        // The byte holds half the value, so odd inputs lose their low bit; getOffset doubles it
        // back, e.g. 101 is stored as 50 and read as 100.
        this.statusBlock.setSaturation((byte) ((i / 2) & 255));
        getResult().setSquelch(i);
        int stepSize = getStepSize();
        // The clamped value feeds both nearest-channel and nearest-row lookups with the same step
        // size.
        int i2 = i;
        setToneRaw(findNearestChannel(i, stepSize));
        setTone(findNearestRow(i2, stepSize));
    }

    public int getChannel() {
        int mode = getMode2();
        return getResult().getChannelFor(mode);
    }

    public void setChannel(int i) {
        // An out-of-range channel falls back to 0 instead of being clamped to the last one.
        if (i >= getResult().getChannelCount()) {
            i = 0;
        }
        this.statusBlock.setContrast((byte) (i & 0xFF));
        getResult().setChannel(i);
    }

    public int getMode2() {
        return (this.controlBlock.getByte7() & 0xFF);
    }

    public void setMode(int i) {
        // Negative or too large mode indexes are ignored without any change.
        if (i >= 0) {
            if (i < getResult().getModeCount()) {
                getResult().setModeIndex(i);
                this.statusBlock.setTint((byte) (i & 0xFF));
                this.statusBlock.setHue((byte) (getResult().getModeValue(i) & 0xFF));
                int stepSize = getStepSize();
                int offset = getOffset();
                // Changing the mode changes the hue and thus the step size, so the channel and row
                // are re-chosen from the current offset.
                setToneRaw(findNearestChannel(offset, stepSize));
                setTone(findNearestRow(offset, stepSize));
            }
        }
    }

    public int getTone() {
        return ((this.controlBlock.getByte5() & 0xFF) * 2);
    }

    public void setTone(int i) {
        config.setToneByte((byte) (i & 0xFF));
    }

    public int getPower() {
        return (this.controlBlock.getByte11() & 0xFF);
    }

    public int getMicGain() {
        return this.statusBlock.getSequence();
    }

    public int getBalance() {
        return (this.statusBlock.getThreshold() & 0xFF);
    }

    public int getBass() {
        // The mask makes the value 0..255, so the lower check can never fire; only the upper clamp
        // to 100 matters.
        int offset = this.statusBlock.getOffset() & 0xFF;
        if (offset < 0) {
            return 0;
        }
        if (offset > 100) {
            return 100;
        }
        return offset;
    }

    public int getTreble() {
        return (this.statusBlock.getBrightness() & 0xFF);
    }

    public int getMemoryIndex() {
        int bank = getBank();
        return getResult().focusTable.lengths[bank];
    }

    public int getBank() {
        return (this.statusBlock.getGain() & 0xFF);
    }

    public int getOffset() {
        return ((this.statusBlock.getSaturation() & 0xFF) * 2);
    }

    public int getNoiseLevel() {
        int zone = getZone();
        return getResult().getNoiseValue(zone);
    }

    public int getZone() {
        return (this.statusBlock.getContrast() & 0xFF);
    }

    public int getStepSize() {
        int hue = this.statusBlock.getHue() & 0xFF;
        int filterIndex = getGainIndex();
        int i = owner.settings.divisors[filterIndex];
        // rounded division by the divisor of the current filter; a zero divisor yields 1
        return i == 0 ? 1 : (hue + (i / 2)) / i;
    }

    public int getRange() {
        int bank = getBank();
        return getResult().getRangeValue(bank);
    }

    public FrameResult getResult() {
        return (FrameResult) owner;
    }

    @Override
    public void setEnabled(boolean z) {
        if (z) {
            // All values are read out of the result first, then written back through the setters,
            // which may clamp them and store the clamped value again.
            int volume = getResult().getFrequencyLow();
            int channelLevel = getResult().getFrequencyHigh();
            int bassValue = getResult().getScanStart();
            int trebleValue = getResult().getScanEnd();
            int balanceValue = getResult().getGainValue();
            int squelchValue = getResult().getBassValue();
            int mode = getResult().getSquelchValue();
            int frequencyLow = getResult().getTrebleValue();
            int frequencyHigh = getResult().getBalanceValue();
            setFrequency(volume, channelLevel);
            setScanRange(bassValue, trebleValue);
            setGainRaw(balanceValue);
            setBassRaw(squelchValue);
            setSquelchRaw(mode);
            setTrebleRaw(frequencyLow);
            setBalanceRaw(frequencyHigh);
            int squelch = getResult().getSquelch();
            int storedMode = getResult().getModeIndex();
            int bankValue = getResult().getBankValue();
            int channel = getResult().getChannel();
            int micGainValue = getResult().getMicGainValue();
            int panValue = getResult().getPanValue();
            int voxValue = getResult().getVoxValue();
            int toneValue = getResult().getToneValue();
            int storedVolume = getResult().getVolume();
            // Squelch is set before mode and channel; setMode recomputes tone from the offset that
            // setSquelch just wrote, and the stored tone is then applied last.
            setSquelch(squelch);
            setMode(storedMode);
            setChannel(channel);
            setBankRaw(bankValue);
            setMicGainRaw(micGainValue);
            setPanRaw(panValue);
            setVoxRaw(voxValue);
            setToneRaw(toneValue);
            setVolume(storedVolume);
        }
        super.setEnabled(z);
    }

    @Override
    public void process(byte[] bArr) {
        // Counts every call, even blocked ones or ones whose row count does not match the
        // configured lines.
        this.frameCount++;
        if (!isBlocked()) {
            FrameParser frameParser2 = this.frameParser;
            if (frameParser2.rows == this.owner.settings.lines) {
                int feed = frameParser2.feed(bArr);
                // A feed result of 2 or more means a complete frame; 3 additionally suppresses the
                // plain data packet for focus 0 and 1.
                if (feed >= 2) {
                    this.packetCount++;
                    byte frameIndex = frameParser2.getFrameIndex();
                    byte[] frame = frameParser2.getFrame();
                    byte[] extraFrame = frameParser2.getExtraFrame();
                    if (this.filter != null) {
                        frame = this.filter.reverseBytes(frame);
                    }
                    int focus = getFocus();
                    if (this.compoundProcessor != null) {
                        // Only frames whose index has the top bit set are compounded; a null
                        // result drops the frame.
                        if ((frameIndex & 0x80) != 0) {
                            int blockIndex = getResult().getBlockIndex(frameIndex);
                            frame = this.compoundProcessor.compound(frame, getResult().getBlockSize(blockIndex), getGainIndex());
                        }
                        if (frame == null) {
                            return;
                        }
                    }
                    // Audio is on only in focus 7 and switched off for every other frame.
                    if (focus == 7) {
                        AudioPlayer.getInstance().setEnabled(true);
                    } else {
                        AudioPlayer.getInstance().setEnabled(false);
                    }
                    Packet packet = null;
                    // Focus 5, 6 and 7 build a packet from the extra frame and yield none when it
                    // is absent; focus 0 and 1 send an empty data packet.
                    if (focus != 0 && focus != 1) {
                        if (extraFrame != null) {
                            if (5 == getFocus()) {
                                DataPacket buildVoicePacket = buildVoicePacket(extraFrame);
                                packet = buildVoicePacket;
                            } else if (6 == getFocus()) {
                                DataPacket buildAltPacket = buildAltPacket(extraFrame);
                                packet = buildAltPacket;
                            } else if (7 == getFocus()) {
                                DataPacket buildDataPacket = buildDataPacket(frameParser2.getRawExtraFrame());
                                packet = buildDataPacket;
                            }
                        }
                    } else if (feed != 3) {
                        DataPacket dataPacket = new DataPacket();
                        packet = dataPacket;
                    }
                    if (packet != null) {
                        ExamConfig examConfig2 = ((FrameResult) this.owner).getExamConfig();
                        // Falls back to this device's own config when the result has no exam
                        // config attached.
                        if (examConfig2 == null) {
                            examConfig2 = this.owner;
                        }
                        packet.timestamp = frameParser2.timestamp;
                        packet.examConfig = examConfig2;
                        packet.mode = getGainIndex();
                        packet.channel = getQuality();
                        ((DataPacket) packet).sampleCount = getMode();
                        ((DataPacket) packet).valid = isEnabled();
                        ((DataPacket) packet).channelIndex = getGain();
                        ((DataPacket) packet).status = getFilterModeValue();
                        int i = examConfig2.settings.lines;
                        if (i > 0) {
                            int i2 = examConfig2.settings.samples;
                            // The frame is passed on only when its length is exactly lines times
                            // samples; anything else is dropped silently.
                            if (i2 > 0 && (i * i2) == frame.length) {
                                Enhancer instance = Enhancer.getInstance();
                                instance.setPresetIndex(((DataPacket) packet).status);
                                instance.setEnhanceMode(getSequence());
                                packet.rawData = instance.enhance(frame, examConfig2.settings.lines, examConfig2.settings.samples);
                                // A failed enhancement drops the frame.
                                if (packet.rawData == null) {
                                    return;
                                }
                                // In mode 1 the packet is transformed first, and a null transform
                                // result drops it.
                                if (this.focus == 1) {
                                    packet = Transformer.transform(packet, getDepth());
                                    if (packet == null || this.listener == null) {
                                        return;
                                    }
                                } else if (this.listener == null) {
                                    return;
                                }
                                this.listener.onFrame((Packet) packet);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public byte[] readFrame(int i) {
        // Voice and status blocks are appended only on every fifth frame; on other frames those
        // calls yield null.
        byte[] concat = ImageFrame.concat(super.readFrame(i), getVoiceBlock(i));
        return ImageFrame.concat(concat, getStatusBlock(i));
    }

    public int findNearestBand(int i, int i2) {
        int filterIndex = getGainIndex();
        float depthScale = this.owner.getDepthScale(filterIndex);
        // Target is the centre of the range start + width/2, scaled by the depth scale of the
        // current filter; the first band with the smallest distance wins ties.
        float f = ((float) (i + (i2 / 2))) * depthScale;
        int bandCount = getResult().focusTable.count;
        int i3 = 0;
        // Start distance large enough that any real band is closer; with no bands index 0 is
        // returned.
        float f2 = 1000000.0f;
        for (int i4 = 0; i4 < bandCount; i4++) {
            float abs = Math.abs(getResult().focusTable.positions[i4] - f);
            if (abs < f2) {
                i3 = i4;
                f2 = abs;
            }
        }
        return i3;
    }

    @Override
    public void decreaseGain() {
        // Steps the volume down by one but never below 30.
        int i = this.volume;
        if (i > 30) {
            setExposure(i - 1);
        }
    }

    @Override
    protected void onEnabledChanged(boolean z) {
        super.onEnabledChanged(z);
        // Disabling clears the counters and turns audio off.
        if (!z) {
            this.packetCount = 0;
            this.frameCount = 0;
            AudioPlayer.getInstance().setEnabled(false);
        }
    }

    @Override
    public void onBytes(byte[] bArr) {
        super.onBytes(bArr);
        // Only a reply starting with 0x5A 0xA5 and at least 4 bytes long updates modeIndex; its
        // low 7 bits are the value later read by getQuality and adopted in buildHeader.
        if (bArr.length >= 4 && bArr[0] == 90 && bArr[1] == -91) {
            this.modeIndex = bArr[3] & Byte.MAX_VALUE;
        }
    }

    public int findNearestChannel(int i, int i2) {
        int filterIndex = getGainIndex();
        float depthScale = this.owner.getDepthScale(filterIndex);
        float f = ((float) (i + (i2 / 2))) * depthScale;
        int channelTotal = getResult().getChannelTotal();
        int i3 = 0;
        float f2 = 1000000.0f;
        int i4 = 0;
        // Same nearest search as findNearestBand, over channel centres.
        while (i4 < channelTotal) {
            float channelCenter = getResult().getChannelCenter(i4) - f;
            if (channelCenter < 0.0f) {
                channelCenter = -channelCenter;
            }
            if (channelCenter < f2) {
                f2 = channelCenter;
                i3 = i4;
            }
            i4++;
        }
        return i3;
    }

    public VoicePacket buildVoicePacket(byte[] bArr) {
        int filterRaw = getFilterRaw();
        int trebleRaw = getTrebleRaw();
        if (this.filter != null) {
            // Block reversal uses the current scan start and end from controlBlock bytes 12 and
            // 13.
            bArr = this.filter.reverseBlocks(bArr, filterRaw, trebleRaw);
        }
        VoicePacket voicePacket = new VoicePacket();
        VoicePacket.Params params = new VoicePacket.Params();
        params.data = bArr;
        params.start = getSquelch();
        // End is start plus tone, both in doubled units read from the control block.
        params.end = params.start + getTone();
        params.channel = getChannel();
        params.level = getBassRaw();
        params.balance = getBalanceRaw();
        params.filterRaw = filterRaw;
        params.trebleRaw = trebleRaw;
        params.memoryRaw = getMemoryRaw();
        params.power = getPower();
        params.frameRate = getResult().getFrameRate();
        params.filtered = this.decoder.filterFrame(params.data, params.filterRaw, params.trebleRaw, params.start, params.end);
        voicePacket.data = params;
        return voicePacket;
    }

    public int findNearestRow(int i, int i2) {
        int filterIndex = getGainIndex();
        float depthScale = this.owner.getDepthScale(filterIndex);
        // With no columns the average is NaN, never smaller than the best distance, so row 0 is
        // returned.
        float f = depthScale * ((float) (i + (i2 / 2)));
        int rowTotal = getResult().getRowTotal();
        int columnTotal = getResult().getColumnTotal();
        int i3 = 0;
        float f2 = 1000000.0f;
        // pick the row whose average cell value is closest to the target
        for (int i4 = 0; i4 < rowTotal; i4++) {
            float f3 = 0.0f;
            for (int i5 = 0; i5 < columnTotal; i5++) {
                f3 += (float) getResult().getCell(i4, i5);
            }
            float f4 = (f3 / ((float) columnTotal)) - f;
            if (f4 < 0.0f) {
                f4 = -f4;
            }
            if (f4 < f2) {
                f2 = f4;
                i3 = i4;
            }
        }
        return i3;
    }

    public RawFrame buildDataPacket(byte[] bArr) {
        RawFrame rawFrame = new RawFrame();
        RawFrame.FrameData frameData = new RawFrame.FrameData();
        // Expects at least 4096 + 12288 bytes: the first 4096 go to blank-row removal, the next
        // 12288 to the packet sender.
        byte[] bArr2 = new byte[4096];
        System.arraycopy(bArr, 0, bArr2, 0, 4096);
        frameData.removeBlankRows(bArr2);
        frameData.bitDepth = getOffset();
        frameData.offsetX = getStepSize();
        // Line stride is offset plus step size, e.g. 100 + 3 = 103.
        frameData.lineStride = frameData.bitDepth + frameData.offsetX;
        frameData.columns = getTreble();
        frameData.rows = getNoiseLevel();
        frameData.offsetY = getMicGain();
        frameData.gainLevel = getBass();
        frameData.blackLevel = getBalance();
        frameData.parity = getMemoryIndex();
        frameData.scale = getResult().getScale();
        frameData.frameCount = getMemoryIndex();
        frameData.peakLevel = getRange();
        byte[] bArr3 = new byte[12288];
        System.arraycopy(bArr, 4096, bArr3, 0, 12288);
        PacketSender instance = PacketSender.getInstance();
        instance.setSequence(frameData.frameCount);
        frameData.maskData = instance.process(bArr3);
        // Threshold is half the peak, e.g. a range of 200 gives 100.
        frameData.thresholdLevel = frameData.peakLevel / 2;
        frameData.averageLevel = 128;
        rawFrame.data = frameData;
        return rawFrame;
    }

    @Override
    protected byte[] buildHeader(int i) {
        byte[] buildHeader = super.buildHeader(i);
        if (buildHeader != null && buildHeader.length >= 4) {
            // byte 2: focus mode bits, profile index and profile-update flag; byte 3: volume and volume-update flag
            buildHeader[2] |= (byte) ((((this.focus == 5 || this.focus == 6) ? 2 : 0) | (this.focus == 7 ? 3 : 0)) << 2);
            buildHeader[2] &= -20;
            buildHeader[2] |= (byte) (this.profileIndex & 3);
            // Byte 3 is rebuilt each time: low 7 bits carry the volume, the top bit is set only
            // while an update is held.
            buildHeader[3] = 0;
            buildHeader[3] = (byte) (buildHeader[3] | ((byte) (this.volume & Byte.MAX_VALUE)));
            // For 8 headers after setExposure the new volume is sent with the update flag; only
            // once the hold runs out is the value reported back by the device (modeIndex) taken
            // over as the volume.
            if (this.updateHold > 0) {
                this.updateHold--;
                buildHeader[3] |= Byte.MIN_VALUE;
            } else if (this.volume != this.modeIndex) {
                this.volume = this.modeIndex;
                this.owner.setGainLevel(this.modeIndex);
            }
            // The profile index works the same way: setGain2 holds it for 8 headers with bit 4
            // set, after that the current filter index wins.
            if (this.holdCounter2 > 0) {
                this.holdCounter2--;
                buildHeader[2] |= 16;
            } else {
                int filterIndex = getGainIndex();
                if (this.profileIndex != filterIndex) {
                    this.profileIndex = filterIndex;
                    this.owner.setZoomLevel(filterIndex);
                }
            }
        }
        return buildHeader;
    }

    public AltPacket buildAltPacket(byte[] bArr) {
        int filterRaw = getFilterRaw();
        int trebleRaw = getTrebleRaw();
        if (this.filter != null) {
            bArr = this.filter.reverseBlocks(bArr, filterRaw, trebleRaw);
        }
        AltPacket altPacket = new AltPacket();
        AltPacket.Params params = new AltPacket.Params();
        params.data = bArr;
        params.start = getSquelch();
        params.end = params.start + getTone();
        params.channel = getChannel();
        params.level = getBassRaw();
        params.balance = getBalanceRaw();
        params.filterRaw = filterRaw;
        params.trebleRaw = trebleRaw;
        params.memoryRaw = getMemoryRaw();
        params.power = getPower();
        params.frameRate = getResult().getFrameRate();
        params.filtered = this.decoder.filterFrameAlt(params.data, params.filterRaw, params.trebleRaw, params.start, params.end);
        altPacket.data = params;
        return altPacket;
    }

    public synchronized void setScanRange(int i, int i2) {
        // A negative start is ignored; an end past the last line shifts the window so it ends on
        // the last line while keeping its width.
        if (i >= 0) {
            if (i2 >= this.owner.settings.lines) {
                int lineCount = (this.owner.getLineCount() - (i2 - i)) - 1;
                i2 = this.owner.getLineCount() - 1;
                i = lineCount;
            }
            if (i2 > i) {
                int i3 = (i2 - i) + 1;
                // Only windows of 16 to 64 lines, start before end, are accepted; others leave the
                // state as it is.
                if (i3 >= 16) {
                    if (i3 <= 64) {
                        this.controlBlock.setByte12((byte) (i & 255));
                        this.controlBlock.setByte13((byte) (i2 & 255));
                        getResult().setScanStart(i);
                        getResult().setScanEnd(i2);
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
    public void setExposure(int i) {
        // Volume is clamped to 30..105 and then held for 8 headers so the device confirms it.
        if (i < 30) {
            i = 30;
        } else if (i > 105) {
            i = 105;
        }
        super.setExposure(i);
        this.volume = i;
        this.updateHold = 8;
    }

    public void setFrequency(int i, int i2) {
        int frequencyMin = getResult().getFrequencyMin();
        int frequencyLowBound = getResult().getFrequencyLowBound();
        int frequencyMax = getResult().getFrequencyMax();
        // Low value has only a lower bound; the width is clamped between the low bound and
        // maximum.
        if (i < frequencyMin) {
            i = frequencyMin;
        }
        if (i2 < frequencyLowBound) {
            i2 = frequencyLowBound;
        } else if (i2 > frequencyMax) {
            i2 = frequencyMax;
        }
        // The change is applied only when start plus width fits inside the samples of a line.
        if (i + i2 < this.owner.settings.samples) {
            this.controlBlock.setByte4((byte) ((i / 2) & 255));
            this.controlBlock.setByte5((byte) ((i2 / 2) & 255));
            setSquelchRaw(findNearestBand(i, i2));
            setTone(findNearestRow(i, i2));
            getResult().setFrequencyLow(i);
            getResult().setFrequencyHigh(i2);
        }
    }

    @Override
    public void increaseGain() {
        int i = this.volume;
        // Steps the volume up by one but never above 105.
        if (i < 105) {
            setExposure(i + 1);
        }
    }

    @Override
    public void setGain2(int i) {
        // Profile index is clamped to 0..3 to fit the two header bits and held for 8 headers.
        if (i < 0) {
            i = 0;
        } else if (i > 3) {
            i = 3;
        }
        super.setGain2(i);
        this.profileIndex = i;
        this.holdCounter2 = 8;
    }

    @Override
    public int getQuality() {
        return this.modeIndex;
    }

    protected byte[] getVoiceBlock(int i) {
        // Both blocks go out only on every fifth frame.
        if (i % 5 != 0) {
            return null;
        }
        return this.controlBlock.toBytes();
    }

    protected byte[] getStatusBlock(int i) {
        if (i % 5 != 0) {
            return null;
        }
        return this.statusBlock.buildPacket();
    }

    public void setSquelchRaw(int i) {
        this.controlBlock.setByte6((byte) (i & 255));
        getResult().setSquelchValue(i);
    }

    public void setGainRaw(int i) {
        if (i < 0) {
            i = 0;
        } else if (i > 100) {
            i = 100;
        }
        this.controlBlock.setByte9((byte) (i & 255));
        getResult().setGainValue(i);
    }

    public void setTrebleRaw(int i) {
        this.controlBlock.setByte10((byte) (i & 255));
        getResult().setTrebleValue(i);
    }

    public void setBassRaw(int i) {
        // An out-of-range value falls back to 0.
        if (i >= getResult().getBassLimit()) {
            i = 0;
        }
        this.controlBlock.setByte7((byte) (i & 255));
        getResult().setBassValue(i);
    }

    public int getBalanceRaw() {
        return (this.controlBlock.getByte6() & 0xFF);
    }

    public void setBalanceRaw(int i) {
        this.controlBlock.setByte11((byte) (i & 255));
        getResult().setBalanceValue(i);
    }

    public int getBassRaw() {
        // Masked to 0..255, so only the clamp to 100 can apply.
        int byte9 = this.controlBlock.getByte9() & 255;
        if (byte9 < 0) {
            return 0;
        }
        if (byte9 > 100) {
            return 100;
        }
        return byte9;
    }

    public void setPanRaw(int i) {
        this.statusBlock.setSequence(i);
        getResult().setPanValue(i);
    }

    public synchronized int getTrebleRaw() {
        return (this.controlBlock.getByte13() & 0xFF);
    }

    public void setVoxRaw(int i) {
        this.statusBlock.setFilter((byte) (i & 255));
        getResult().setVoxValue(i);
    }

    public synchronized int getFilterRaw() {
        return (this.controlBlock.getByte12() & 0xFF);
    }

    public void setToneRaw(int i) {
        this.statusBlock.setThreshold((byte) (i & 255));
        getResult().setToneValue(i);
    }

    public int getMicRaw() {
        return (this.controlBlock.getByte8() & 0xFF);
    }

    public void setMicGainRaw(int i) {
        if (i < 0) {
            i = 0;
        } else if (i > 100) {
            i = 100;
        }
        this.statusBlock.setOffset((byte) (i & 255));
        getResult().setMicGainValue(i);
    }

    public int getMemoryRaw() {
        int volume = getVolume();
        return getResult().getMemoryLevel(volume);
    }

    public void setBankRaw(int i) {
        // Negative values are ignored; too large ones are clamped to the last line.
        if (i >= 0) {
            if (i >= this.owner.getLineCount()) {
                i = this.owner.getLineCount() - 1;
            }
            this.statusBlock.setBrightness((byte) (i & 255));
            getResult().setBankValue(i);
        }
    }
}
