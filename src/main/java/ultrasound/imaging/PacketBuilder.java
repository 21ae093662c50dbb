/*
 * Keeps two control blocks of imaging parameters, sends them to the probe as checksummed packets
 * appended to outgoing frames, and turns incoming data into typed packets for a listener. Each
 * setter clamps and encodes its value into a block, marks that block dirty and passes the plain
 * value to the owner device; setEnabled reloads every value from the device through those setters.
 * readFrame appends a block's packet only on frame indices divisible by 10, and only while that
 * block is dirty. process feeds bytes to the parser and builds a packet by focus mode; modes 5 and
 * 6 filter and blend against the previous frame, so they keep state across calls.
 */
package ultrasound.imaging;

import android.util.Log;

public class PacketBuilder extends Device
{
	/**
	 * Raw header bytes that buildHeaderPacket copies into packet bytes 2 to 9 and 16 to 31. Some
	 * values are stored encoded, such as sampleStart as half minus 2, so read them through the
	 * getters.
	 */
	public static class HeaderBlock
	{
		byte reserved1;
		byte reserved2;
		byte sampleStart;
		byte sampleLength;
		byte density;
		byte colorMode;
		byte reserved3;
		byte lightMode;
		byte[] reservedBytes;
		/**
		 * Sixteen row numbers written by setCropRange and read back unsigned, so rows above 255
		 * wrap.
		 */
		byte[] cropLines;

		public HeaderBlock()
		{
			reserved1 = 0;
			reserved2 = 0;
			reservedBytes = new byte[4];
			cropLines = new byte[16];
		}
	}

	/**
	 * Raw config bytes that buildConfigPacket copies into packet bytes 2 to 10. bdFocusPos is an
	 * int and is not sent.
	 */
	public static class ConfigBlock
	{
		byte reserved1 = 0;
		byte reserved2 = 0;
		byte focusIndex;
		byte colorCode;
		byte exposureStart;
		byte exposureLevel;
		byte focusDepth;
		byte bdFocusIndex;
		byte endTone;

		/**
		 * Not part of the config packet, so setBdFocusPosValue does not set configDirty.
		 */
		int bdFocusPos;

		byte[] reservedBytes = new byte[3];
	}

	protected HeaderBlock header = new HeaderBlock();
	/**
	 * Set by each header setter and cleared only when buildHeaderPacket emits a packet, so each
	 * change is sent once.
	 */
	protected boolean headerBlockDirty;
	protected PacketBuilder.ConfigBlock configBlock = new PacketBuilder.ConfigBlock();
	protected boolean configDirty;
	/**
	 * History for blendWithPrevious (mode 5). The unsigned path (mode 6) keeps its own history in
	 * the next field, so switching modes does not mix the two.
	 */
	private byte[] previousFrame = null;
	private byte[] previousUnsignedFrame = null;

	public int getColorModeOffset()
	{
		// colorMode holds encodeFlag output, so a negative flag gives -7, a positive flag gives +7
		// and zero gives 0.
		return this.toOffsetDelta(this.header.colorMode);
	}

	public int getSampleLength()
	{
		// Reverses the length / 2 + 4 encoding. For example, length 100 is stored as 54 and read
		// back as (54 - 4) * 2 = 100. An odd length loses its low bit.
		return ((this.header.sampleLength & 255) - 4) * 2;
	}

	public int getBdFocusPos()
	{
		return (this.configBlock.bdFocusPos);
	}

	public int getBdFocusIndex()
	{
		return (this.configBlock.bdFocusIndex & 255);
	}

	public int getConfigEndTone()
	{
		return (this.configBlock.endTone & 255);
	}

	public int getFocusIndex()
	{
		return (this.configBlock.focusIndex & 255);
	}

	public int getExposureStart()
	{
		// The value is stored as start / 2, so start 101 is stored as 50 and read back as 100.
		int start = this.configBlock.exposureStart & 255;
		return (start * 2);
	}

	public int getColorCodeOffset()
	{
		return this.toOffsetDelta(this.configBlock.colorCode);
	}

	public int getScaledWidth()
	{
		// This is division rounded to nearest with a divisor chosen by gain index. For example,
		// level 100 with divisor 8 gives (100 + 4) / 8 = 13. A divisor of 0 throws
		// ArithmeticException.
		int level = this.configBlock.exposureLevel & 255;
		int modeIndex = this.getGainIndex();
		int divisor = this.owner.settings.divisors[modeIndex];
		int center = divisor / 2;
		return (level + center) / divisor;
	}

	public FrameResult getDevice()
	{
		return (FrameResult) this.owner;
	}

	protected int toOffsetDelta(byte code)
	{
		int delta;

		// Reads the encodeFlag codes: 0 (negative flag) maps to -7, 1 (positive flag) to +7, and 2
		// (zero flag) to 0.
		switch (code)
		{
			case 0:
				delta = -7;
				break;

			case 1:
				delta = 7;
				break;

			default:
				delta = 0;
		}

		return delta;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (enabled)
		{
			// All device values are read before any setter runs because the setters write back to
			// the device. For example, setSampleRange calls setDensity with a computed index,
			// which would change what getDensity returns.
			int sampleStart = getDevice().getSampleStart();
			int sampleLength = getDevice().getSampleLength();
			int cropStart = getDevice().getCropStart();
			int cropEnd = getDevice().getCropEnd();
			int lightMode = getDevice().getLightMode();
			int colorMode = getDevice().getColorMode();
			int density = getDevice().getDensity();
			this.setSampleRange(sampleStart, sampleLength);
			this.setCropRange(cropStart, cropEnd);
			this.setLightMode(lightMode);
			this.setColorMode(colorMode);
			// This runs after setSampleRange, so the stored density overrides the index that
			// setSampleRange derived.
			this.setDensity(density);
			int exposureStart = getDevice().getExposureStart();
			int exposureLevel = getDevice().getExposureLevel();
			int focusIndex = getDevice().getFocusIndex();
			int colorCode = getDevice().getColorCode();
			int endTone = getDevice().getEndTone();
			int bdFocusPos = getDevice().getBdFocusPos();
			int focusDepth = getDevice().getFocusDepth();
			int bdFocusIndex = getDevice().getBdFocusIndex();
			Log.d("TTT", "get BDFocusPos: " + bdFocusIndex);
			this.setExposure(exposureStart, exposureLevel);
			this.setColorCode(colorCode);
			this.setFocusIndex(focusIndex);
			this.setEndTone(endTone);
			this.setBdFocusPosValue(bdFocusPos);
			this.setFocusDepth(focusDepth);
			// Likewise overrides the index that setExposure computed from the exposure window.
			this.setBdFocusIndex(bdFocusIndex);
			Log.d("TTT", "BD_Focus: ----- " + bdFocusIndex);
		}

	}

	@Override
	public void process(byte[] data)
	{
		if (!this.isBlocked())
		{
			// A stage below 2 means no frame is ready yet, and the call does nothing more.
			int stage = this.frameParser.feed(data);

			if (stage >= 2)
			{
				byte[] frame = this.frameParser.getFrame();
				byte[] image = this.owner.transform(frame);
				byte[] overlay = this.frameParser.getExtraFrame();
				DataPacket packet;
				int mode = this.getFocus();
				// Audio is switched on every frame that reaches this point, before the mode is
				// checked, so it changes even when the frame is dropped later.
				if (mode == 7)
				{
					AudioPlayer.getInstance().setEnabled(true);
				}
				else
				{
					AudioPlayer.getInstance().setEnabled(false);
				}

				// Each case either assigns packet and breaks out of the block or returns, so
				// packet is always set below.
				buildPacket:
				{
					switch (mode)
					{
						case 0:
						case 1:
							// Modes 0 and 1 use only stage-2 frames. Stage 3 frames are dropped
							// for these modes.
							if (stage == 3)
							{
								return;
							}

							packet = new DataPacket();
							break buildPacket;
					}

					// Every other mode needs a stage above 2.
					if (stage == 2)
					{
						return;
					}

					switch (mode)
					{
						case 6:
							FrameCarrier carrier = new FrameCarrier();
							packet = carrier;
							FrameCarrier.FrameSettings frameSettings = new FrameCarrier.FrameSettings();
							frameSettings.start = this.getSampleStart();
							// The end column is inclusive. For example, start 100 with length 60
							// filters columns 100 to 160.
							frameSettings.end = this.getSampleStart() + this.getSampleLength();
							// Filtering and blending keep state in previousUnsignedFrame, so this path
							// must run once per frame in order.
							byte[] unsignedFiltered = this.medianFilterUnsigned(overlay, 16, frameSettings.start, frameSettings.end);
							// Blending uses a fixed 512-byte stride over even columns 0 to 510 of
							// 16 rows, not only the sample range.
							byte[] unsignedBlended = this.blendWithPreviousUnsigned(unsignedFiltered, 16, 512, 0, 511);
							Log.d("RRR", "MODE_PDI");
							frameSettings.data = unsignedBlended;
							frameSettings.colorModeOffset = this.getColorModeOffset();
							frameSettings.cropLines = this.getCropLines();
							frameSettings.lightMode = this.getLightModeValue();
							frameSettings.density = this.getDensity();
							frameSettings.cropEndLine = this.getCropEndLine();
							frameSettings.cropStartLine = this.getCropStartLine();
							frameSettings.interpolatedRows = this.interpolateRowsUnsigned(unsignedBlended, frameSettings.cropLines, frameSettings.start, frameSettings.end);
							carrier.frame = frameSettings;
							break buildPacket;

						case 5:
							ScanFrame scanFrame = new ScanFrame();
							packet = scanFrame;
							ScanFrame.ScanParams scanParams = new ScanFrame.ScanParams();
							scanParams.start = this.getSampleStart();
							scanParams.end = this.getSampleStart() + this.getSampleLength();
							// Mode 5 uses the signed filter and blend, which keep their own
							// previousFrame history.
							byte[] signedFiltered = this.medianFilter(overlay, 16, scanParams.start, scanParams.end);
							byte[] signedBlended = this.blendWithPrevious(signedFiltered, 16, 512, 0, 511);
							scanParams.data = signedBlended;
							scanParams.modeCode = this.getColorModeOffset();
							scanParams.toneCurve = this.getCropLines();
							scanParams.lightMode = this.getLightModeValue();
							scanParams.density = this.getDensity();
							scanParams.startTone = this.getCropStartLine();
							scanParams.endTone = this.getCropEndLine();
							scanParams.result = this.interpolateRows(signedBlended, scanParams.toneCurve, scanParams.start, scanParams.end);
							scanFrame.params = scanParams;
							break buildPacket;

						case 7:
							TrimmedFrame trimmedFrame = new TrimmedFrame();
							packet = trimmedFrame;
							// The raw extra frame is split into a 4096-byte head, passed to
							// trimBlankRows, and a 12288-byte tail, passed to the converter. A
							// source shorter than 16384 bytes makes arraycopy throw.
							byte[] source = this.frameParser.getRawExtraFrame();
							TrimmedFrame.TrimmedData trimmed = new TrimmedFrame.TrimmedData();
							byte[] head = new byte[4096];
							System.arraycopy(source, 0, head, 0, 4096);
							trimmed.trimBlankRows(head);
							int modeIndex = this.getGainIndex();
							int length = this.getDevice().focusTable.lengths[modeIndex];
							trimmed.frameCount = length;
							byte[] tail = new byte[12288];
							System.arraycopy(source, 4096, tail, 0, 12288);
							PacketSender sender = PacketSender.getInstance();
							// The length is set on the shared sender before convert uses it.
							sender.setLength(length);
							byte[] converted = sender.convert(tail);
							trimmed.rawData = converted;
							trimmed.trimLimit = length / 2;
							trimmed.peakLevel = 128;
							trimmed.bitDepth = this.getExposureStart();
							trimmed.offsetX = this.getScaledWidth();
							// For example, bitDepth 100 plus offsetX 13 gives a lineStride of 113.
							trimmed.lineStride = trimmed.bitDepth + trimmed.offsetX;
							trimmed.columns = this.getFocusIndex();
							trimmed.rows = this.getColorCodeOffset();
							trimmed.offsetY = this.getBdFocusPos();
							trimmed.gainLevel = this.getConfigEndTone();
							trimmed.blackLevel = this.getBdFocusIndex();
							trimmedFrame.data = trimmed;
							break buildPacket;

						default:
							return;
					}
				}

				packet.timestamp = this.frameParser.timestamp;
				packet.examConfig = this.owner;
				packet.mode = this.getGainIndex();
				packet.channel = this.getQuality();
				packet.sampleCount = this.getMode();
				packet.valid = this.isEnabled();
				packet.channelIndex = this.getGain();
				packet.status = this.getFilterModeValue();
				ExamConfig.ProfileSettings settings = this.owner.settings;
				// The image must be exactly lines times samples bytes, for example 128 * 512 =
				// 65536. Otherwise the frame is dropped without notice.
				if (settings.lines > 0 && settings.samples > 0 && settings.lines * settings.samples == image.length)
				{
					Enhancer enhancer = Enhancer.getInstance();
					// The shared enhancer is set up again before each call, so these values must
					// be set right before enhance.
					enhancer.setPresetIndex(packet.status);
					int sequence = this.getSequence();
					enhancer.setEnhanceMode(sequence);
					byte[] enhanced = enhancer.enhance(image, settings.lines, settings.samples);
					// A failed enhancement drops the frame.
					if (enhanced == null)
					{
						return;
					}
					packet.rawData = enhanced;
					Packet result = packet;
					ControllerListener target;
					// In focus 1 the packet is transformed by depth first, and a null result drops
					// the frame. Both branches deliver only when a listener is set.
					if (this.focus == 1)
					{
						result = Transformer.transform(packet, this.getDepth());
						if (result == null)
						{
							return;
						}

						target = this.listener;
						if (target == null)
						{
							return;
						}
					}
					else
					{
						target = this.listener;
						if (target == null)
						{
							return;
						}
					}

					target.onPacket(result);
				}
			}
		}
	}

	@Override
	public byte[] readFrame(int frameIndex)
	{
		byte[] frame = super.readFrame(frameIndex);
		// Each of these is null unless the frame index is a multiple of 10 and its block is dirty.
		// The nulls are passed to concat as they are.
		byte[] headerPacket = this.buildHeaderPacket(frameIndex);
		byte[] configPacket = this.buildConfigPacket(frameIndex);
		byte[] withHeader = ImageFrame.concat(frame, headerPacket);
		byte[] result = ImageFrame.concat(withHeader, configPacket);
		return result;
	}

	protected byte[] medianFilter(byte[] data, int rows, int startCol, int endCol)
	{
		// Only even columns from startCol to endCol in rows 0 to 15 are changed. Odd columns and
		// all other bytes keep their input values.
		byte[] result = new byte[data.length];
		byte[] snapshot = new byte[data.length];
		System.arraycopy(data, 0, result, 0, data.length);
		int stride = this.owner.settings.samples;

		for (int pass = 0; pass < 2; ++pass)
		{
			// Each pass reads a snapshot of the previous pass, so values written in this pass do
			// not affect their neighbours until the next pass.
			System.arraycopy(result, 0, snapshot, 0, data.length);

			for (int row = 0; row < 16; ++row)
			{
				for (int col = startCol; col <= endCol; col += 2)
				{
					byte[] window = new byte[49];
					int count = 0;
					int negCount = 0;

					// The neighbourhood is 3 rows by 3 even columns, clipped at the row count and
					// the column range, so count is between 1 and 9.
					for (int i = row - 1; i <= row + 1; ++i)
					{
						if (i >= 0 && i < rows)
						{
							for (int j = col - 2; j <= col + 2; j += 2)
							{
								if (j >= startCol && j <= endCol)
								{
									window[count] = snapshot[i * stride + j];

									if (window[count] < 0)
									{
										++negCount;
									}

									++count;
								}
							}
						}
					}

					// A bubble sort in signed order puts the negCount negative samples first.
					for (int i = 0; i < count - 1; ++i)
					{
						for (int j = 0; j < count - 1 - i; ++j)
						{
							if (window[j] > window[j + 1])
							{
								byte swap = window[j];
								window[j] = window[j + 1];
								window[j + 1] = swap;
							}
						}
					}

					byte median;

					// take the median from the half (negative or positive) that holds most samples
					if (negCount > count / 2)
					{
						median = window[negCount / 2];
					}
					else
					{
						// For example, sorted {-50, -10, 5, 20, 30} has count 5 and negCount 2.
						// The negative half is not the majority, so the result is index 2 + 3 / 2
						// = 3, which is 20.
						median = window[negCount + (count - negCount) / 2];
					}

					result[row * stride + col] = median;
				}
			}
		}

		return result;
	}

	protected byte[] blendWithPrevious(byte[] data, int rows, int stride, int startCol, int endCol)
	{
		// On the first call, or when the length changes, the input array itself becomes the
		// history and is returned unchanged.
		if (this.previousFrame != null && this.previousFrame.length == data.length)
		{
			// Positions not visited below stay 0, which includes every odd column.
			byte[] result = new byte[data.length];

			for (int row = 0; row < rows; ++row)
			{
				for (int col = startCol; col <= endCol; col += 2)
				{
					int off = row * stride + col;

					if (data[off] > 0 && this.previousFrame[off] > 0)
					{
						// With the same sign, a stronger new sample is kept and a weaker one is
						// averaged with the old one. For example, new 40 and old 60 give 20 + 30 =
						// 50.
						if (data[off] > this.previousFrame[off])
						{
							result[off] = data[off];
						}
						else
						{
							result[off] = (byte) (data[off] / 2 + this.previousFrame[off] / 2);
						}
					}
					else if (data[off] < 0 && this.previousFrame[off] < 0)
					{
						if (data[off] < this.previousFrame[off])
						{
							result[off] = data[off];
						}
						else
						{
							result[off] = (byte) (data[off] / 2 + this.previousFrame[off] / 2);
						}
					}
					else if (data[off] == 0)
					{
						result[off] = (byte) (this.previousFrame[off] / 2);
					}
					else
					{
						result[off] = data[off];
					}
				}
			}

			this.previousFrame = result;
			return result;
		}
		else
		{
			this.previousFrame = data;
			return data;
		}
	}

	/**
	 * Expands the 16 captured rows to the full span given by cropLines, which must hold 16
	 * ascending row numbers. Rows between two captured rows are linearly weighted, and odd columns
	 * are filled from their even neighbours. A span of 16 or less returns a plain copy.
	 */
	protected byte[] interpolateRows(byte[] data, int[] cropLines, int startCol, int endCol)
	{
		// Rounds both ends down to even, so startCol 101 becomes 100.
		int firstCol = startCol / 2 * 2;
		int lastCol = endCol / 2 * 2;
		int startRow = cropLines[0];
		int endRow = cropLines[15];
		int rowSpan = endRow - startRow + 1;

		if (rowSpan <= 16)
		{
			byte[] copy = new byte[data.length];
			System.arraycopy(data, 0, copy, 0, data.length);
			return copy;
		}
		else
		{
			int stride = this.owner.settings.samples;
			byte[] buffer = new byte[stride];
			byte[] result = new byte[rowSpan * stride];
			// bankA and bankB index the two captured rows around the current row. They move
			// forward when the row reaches cropLines[bankB].
			int bankA = 0;
			int bankB = 1;

			for (int row = startRow; row <= endRow; ++row)
			{
				if (row == cropLines[bankA])
				{
					System.arraycopy(data, bankA * stride, buffer, 0, stride);
				}
				else if (row == cropLines[bankB])
				{
					System.arraycopy(data, bankB * stride, buffer, 0, stride);
					++bankA;
					++bankB;
				}
				else
				{
					float upper = cropLines[bankA];
					float lower = cropLines[bankB];
					float totalSpan = lower - upper;
					float distanceToLower = lower - row;
					// This is the weight of the upper row. For example, with rows 10 and 14 and
					// row 11, frac is 3 / 4.
					float frac = distanceToLower / totalSpan;

					for (int col = firstCol; col <= lastCol; col += 2)
					{
						float upperPart = data[col + bankA * stride] * frac;
						float rest = 1.0F - frac;
						float lowerPart = data[col + bankB * stride] * rest;

						// Same-sign parts are summed. Otherwise only the part with the larger
						// magnitude is kept, so opposite signs do not cancel. For example, 40 *
						// 0.75 = 30 and -20 * 0.25 = -5 give 30.
						if (upperPart > 0.0 && lowerPart > 0.0 || upperPart < 0.0 && lowerPart < 0.0)
						{
							buffer[col] = (byte) (upperPart + lowerPart);
						}
						else
						{
							double absA = Math.abs(upperPart);
							double absB = Math.abs(lowerPart);
							if (absA > absB)
							{
								buffer[col] = (byte) upperPart;
							}
							else
							{
								buffer[col] = (byte) lowerPart;
							}
						}
					}
				}

				// Odd columns read col + 1, so lastCol plus one must stay inside the stride.
				for (int col = firstCol + 1; col <= lastCol; col += 2)
				{
					byte left = buffer[col - 1];
					byte right = buffer[col + 1];

					// Same-sign neighbours are averaged, so 20 and 40 give 30. Mixed signs copy
					// the neighbour with the larger magnitude.
					if (left > 0 && right > 0 || left < 0 && right < 0)
					{
						buffer[col] = (byte) ((left + right) / 2);
					}
					else
					{
						double absA = Math.abs(left);
						double absB = Math.abs(right);
						if (absA > absB)
						{
							buffer[col] = left;
						}
						else
						{
							buffer[col] = right;
						}
					}
				}

				// Output row r of the span goes to offset (r - startRow) * stride.
				System.arraycopy(buffer, 0, result, (row - startRow) * stride, stride);
			}

			return result;
		}
	}

	/**
	 * Maps the centre of a sample window to the nearest focus-table position. For example, start
	 * 100 and width 40 give centre 120; at speed 1560 the scale is 500, so pos is 60000. Ties keep
	 * the first index, and if no entry is within 100000 the result is 0.
	 */
	protected int findClosestIndex(int start, int width)
	{
		int closest;
		int modeIndex = this.getGainIndex();
		float speed = this.owner.settings.getSpeedFor(modeIndex);
		float scale = 780000.0F / speed;
		float pos = (start + width / 2) * scale;
		int count = getDevice().focusTable.count;
		closest = 0;
		float bestDelta = 100000.0F;

		for (int i = 0; i < count; ++i)
		{
			float curPos = this.getDevice().focusTable.positions[i];
			float delta = curPos - pos;

			if (delta < 0.0)
			{
				delta = -delta;
			}

			if (delta < bestDelta)
			{
				closest = i;
				bestDelta = delta;
			}
		}

		return closest;
	}

	@Override
	protected void onEnabledChanged(boolean enabled)
	{
		super.onEnabledChanged(enabled);

		if (!enabled)
		{
			// Turning the device off always stops audio, since process switches it only while
			// frames arrive.
			AudioPlayer.getInstance().setEnabled(false);
		}

	}

	protected byte[] medianFilterUnsigned(byte[] data, int rows, int startCol, int endCol)
	{
		byte[] result = new byte[data.length];
		byte[] snapshot = new byte[data.length];
		System.arraycopy(data, 0, result, 0, data.length);
		int stride = this.owner.settings.samples;

		for (int pass = 0; pass < 2; ++pass)
		{
			System.arraycopy(result, 0, snapshot, 0, data.length);

			for (int row = 0; row < 16; ++row)
			{
				for (int col = startCol; col <= endCol; col += 2)
				{
					// Values are read unsigned, 0 to 255, so a plain middle pick is enough and
					// there is no sign split.
					int[] window = new int[49];
					int count = 0;

					for (int i = row - 1; i <= row + 1; ++i)
					{
						if (i >= 0 && i < rows)
						{
							for (int j = col - 2; j <= col + 2; j += 2)
							{
								if (j >= startCol && j <= endCol)
								{
									window[count] = snapshot[i * stride + j] & 255;
									++count;
								}
							}
						}
					}

					for (int i = 0; i < count - 1; ++i)
					{
						for (int j = 0; j < count - 1 - i; ++j)
						{
							if (window[j] > window[j + 1])
							{
								int swap = window[j];
								window[j] = window[j + 1];
								window[j + 1] = swap;
							}
						}
					}

					// This picks the middle, or upper middle, element: index 4 of a full window of
					// 9, or index 2 of a corner window of 4.
					int median = window[count / 2] & 255;
					result[row * stride + col] = (byte) median;
				}
			}
		}

		return result;
	}

	/**
	 * Uses the same first-call rule as the signed version. A brighter new value is kept, and
	 * otherwise the two are averaged. For example, 100 after 200 gives 50 + 100 = 150.
	 */
	protected byte[] blendWithPreviousUnsigned(byte[] data, int rows, int stride, int startCol, int endCol)
	{
		if (this.previousUnsignedFrame != null && this.previousUnsignedFrame.length == data.length)
		{
			byte[] result = new byte[data.length];

			for (int row = 0; row < rows; ++row)
			{
				for (int col = startCol; col <= endCol; col += 2)
				{
					int off = row * stride + col;
					int current = data[off];

					if (current < 0)
					{
						current += 256;
					}

					int previous = this.previousUnsignedFrame[off];

					if (previous < 0)
					{
						previous += 256;
					}

					if (current > previous)
					{
						result[off] = data[off];
					}
					else
					{
						result[off] = (byte) (current / 2 + previous / 2);
					}
				}
			}

			this.previousUnsignedFrame = result;
			return result;
		}
		else
		{
			this.previousUnsignedFrame = data;
			return data;
		}
	}

	protected byte[] interpolateRowsUnsigned(byte[] data, int[] cropLines, int startCol, int endCol)
	{
		int firstCol = startCol / 2 * 2;
		int lastCol = endCol / 2 * 2;
		int startRow = cropLines[0];
		int endRow = cropLines[15];
		int rowSpan = endRow - startRow + 1;

		if (rowSpan <= 16)
		{
			byte[] copy = new byte[data.length];
			System.arraycopy(data, 0, copy, 0, data.length);
			return copy;
		}
		else
		{
			int stride = this.owner.settings.samples;
			byte[] buffer = new byte[stride];
			byte[] result = new byte[rowSpan * stride];
			int bankA = 0;
			int bankB = 1;

			for (int row = startRow; row <= endRow; ++row)
			{
				if (row == cropLines[bankA])
				{
					System.arraycopy(data, bankA * stride, buffer, 0, stride);
				}
				else if (row == cropLines[bankB])
				{
					System.arraycopy(data, bankB * stride, buffer, 0, stride);
					++bankA;
					++bankB;
				}
				else
				{
					float upper = cropLines[bankA];
					float lower = cropLines[bankB];
					float totalSpan = lower - upper;
					float distanceToLower = lower - row;
					float frac = distanceToLower / totalSpan;

					for (int col = firstCol; col <= lastCol; col += 2)
					{
						int upperValue = data[col + bankA * stride] & 255;
						int lowerValue = data[col + bankB * stride] & 255;
						// This is plain linear weighting. For example, upper 100 and lower 200
						// with frac 0.75 give 75 + 50 = 125.
						float average = upperValue * frac + lowerValue * (1.0F - frac);
						buffer[col] = (byte) ((int) average & 255);
					}
				}

				for (int col = firstCol + 1; col <= lastCol; col += 2)
				{
					// Odd columns are the plain mean of their even neighbours.
					int left = buffer[col - 1] & 255;
					int right = buffer[col + 1] & 255;
					buffer[col] = (byte) ((left + right) / 2 & 255);
				}

				System.arraycopy(buffer, 0, result, (row - startRow) * stride, stride);
			}

			return result;
		}
	}

	public void setCropRange(int start, int end)
	{
		// Ignored without notice unless start >= 0, end <= lines - 1 and the span holds 16 to 64
		// lines.
		if (start >= 0)
		{
			if (end <= this.owner.settings.lines - 1)
			{
				int span = end - start;
				int count = span + 1;
				if (count >= 16)
				{
					if (count > 64)
					{
						return;
					}

					byte[] crop = this.header.cropLines;
					crop[0] = (byte) (start & 255);
					crop[15] = (byte) (end & 255);
					// For example, start 10 and end 40 give a step of 2, so the lines are 10, 12,
					// ... 38, 40. A step of at least 1 keeps the rounded lines strictly
					// increasing, which interpolateRows needs.
					float step = span / 15.0F;

					// spread the 14 inner lines evenly between the two ends
					for (int i = 1; i <= 14; ++i)
					{
						double position = start + i * step;
						double rounded = 0.5 + position;
						crop[i] = (byte) ((int) rounded & 255);
					}

					this.headerBlockDirty = true;

					this.getDevice().setCropStart(start);
					this.getDevice().setCropEnd(end);
				}
			}
		}
	}

	public void setSampleRange(int start, int length)
	{
		// start is clamped to 20 to samples - 17 before the range check below.
		if (start < 20)
		{
			start = 20;
		}
		else
		{
			int samples = this.owner.settings.samples;
			if (start >= samples - 16)
			{
				start = samples - 16 - 1;
			}
		}

		int sampleCount = this.owner.settings.samples;
		// For example, with 512 samples the length may be at most 170, and start + length must
		// stay below 496. Otherwise the call is ignored.
		if (length <= sampleCount / 3)
		{
			if (start + length >= sampleCount - 16)
			{
				return;
			}

			HeaderBlock header = this.header;
			// Encodes the start as half minus 2; getSampleStart reverses this. An odd start loses
			// its low bit.
			header.sampleStart = (byte) (start / 2 - 2 & 255);
			header.sampleLength = (byte) (length / 2 + 4 & 255);
			this.headerBlockDirty = true;
			// The density is recomputed from the nearest focus position to the sample window's
			// centre.
			int index = this.findClosestIndex(start, length);
			this.setDensity(index);
			this.getDevice().setSampleStart(start);
			this.getDevice().setSampleLength(length);
		}
	}

	@Override
	protected byte[] buildHeader(int frameIndex)
	{
		byte[] header = super.buildHeader(frameIndex);

		if (header != null && header.length >= 4)
		{
			// These OR bits 2 and 3 of byte 2: value 2 (0x08) for modes 5 and 6 and value 3 (0x0C)
			// for mode 7. Existing bits are kept, and other modes are unchanged.
			switch (this.focus)
			{
				case 5:
				case 6:
					header[2] = (byte) (header[2] | 2 << 2);
					break;

				case 7:
					header[2] = (byte) (header[2] | 3 << 2);
			}
		}

		return header;
	}

	public void setExposure(int start, int level)
	{
		// start is clamped to 20 to samples - 17 and level to 16 to 255.
		if (start < 20)
		{
			start = 20;
		}
		else
		{
			int samples = this.owner.settings.samples;
			if (start > samples - 1 - 16)
			{
				start = samples - 1 - 16;
			}
		}

		if (level > 255)
		{
			level = 255;
		}
		else if (level < 16)
		{
			level = 16;
		}

		ConfigBlock config = this.configBlock;
		config.exposureStart = (byte) (start / 2 & 0xFF);
		config.exposureLevel = (byte) (level & 0xFF);
		this.configDirty = true;
		// This must come after exposureLevel is stored, because getScaledWidth reads it.
		int width = this.getScaledWidth();
		int index = this.findClosestIndex(start, width);
		this.setBdFocusIndex(index);
		this.getDevice().setExposureStart(start);
		this.getDevice().setExposureLevel(level);
	}

	@Override
	public int getFocus()
	{
		return this.focus;
	}

	protected byte[] buildHeaderPacket(int frameIndex)
	{
		// Packets are sent only on indices 0, 10, 20 and so on. Between those, changes accumulate
		// in the dirty block.
		if (frameIndex % 10 != 0)
		{
			return null;
		}
		else if (!this.headerBlockDirty)
		{
			return null;
		}
		else
		{
			this.headerBlockDirty = false;
			byte[] packet = new byte[32];
			// Bytes 0 and 1 are a fixed marker. reservedBytes is not sent, and bytes 10 to 14 are
			// zero.
			packet[0] = 88;
			packet[1] = -123;
			HeaderBlock header = this.header;
			packet[2] = header.reserved1;
			packet[3] = header.reserved2;
			packet[4] = header.sampleStart;
			packet[5] = header.sampleLength;
			packet[6] = header.density;
			packet[7] = header.colorMode;
			packet[8] = header.reserved3;
			packet[9] = header.lightMode;

			for (int i = 10; i <= 14; ++i)
			{
				packet[i] = 0;
			}

			int sum = 0;

			for (int i = 0; i <= 15; ++i)
			{
				sum += packet[i] & 255;
			}

			// checksum byte makes the first 16 bytes add up to zero
			packet[15] = (byte) (0 - (sum & 255) & 255);

			for (int i = 0; i < 16; ++i)
			{
				packet[i + 16] = this.header.cropLines[i];
			}

			return packet;
		}
	}

	protected byte[] buildConfigPacket(int frameIndex)
	{
		if (frameIndex % 10 != 0)
		{
			return null;
		}
		else if (!this.configDirty)
		{
			return null;
		}
		else
		{
			this.configDirty = false;
			// Same layout rule as the header packet: a two-byte marker, fields in bytes 2 to 10,
			// zeros up to 14 and a zero-sum checksum in byte 15.
			byte[] packet = new byte[16];
			packet[0] = 89;
			packet[1] = -107;
			ConfigBlock config = this.configBlock;
			packet[2] = config.reserved1;
			packet[3] = config.reserved2;
			packet[4] = config.focusIndex;
			packet[5] = config.colorCode;
			packet[6] = config.exposureStart;
			packet[7] = config.exposureLevel;
			packet[8] = config.focusDepth;
			packet[9] = config.bdFocusIndex;
			packet[10] = config.endTone;

			for (int i = 11; i <= 14; ++i)
			{
				packet[i] = 0;
			}

			int sum = 0;

			for (int i = 0; i <= 15; ++i)
			{
				sum += packet[i] & 255;
			}

			packet[15] = (byte) (0 - (sum & 255) & 255);
			return packet;
		}
	}

	public void setDensity(int value)
	{
		this.header.density = (byte) (value & 255);
		this.headerBlockDirty = true;
		this.getDevice().setDensity(value);
	}

	public void setLightMode(int value)
	{
		this.header.lightMode = (byte) (value & 255);
		this.headerBlockDirty = true;
		this.getDevice().setLightMode(value);
	}

	public void setColorMode(int value)
	{
		// When the owner is not flipped, the value is forced to 0. That encodes as 2, giving
		// offset 0, and the device receives 0 too.
		if (!this.owner.isFlipped())
		{
			value = 0;
		}

		this.header.colorMode = this.encodeFlag(value);
		this.headerBlockDirty = true;
		this.getDevice().setColorMode(value);
	}

	public void setBdFocusPosValue(int value)
	{
		this.configBlock.bdFocusPos = value;
		this.getDevice().setBdFocusPos(value);
	}

	public int getDensity()
	{
		return this.header.density & 255;
	}

	public void setFocusDepth(int value)
	{
		this.configBlock.focusDepth = (byte) (value & 255);
		this.configDirty = true;
		this.getDevice().setFocusDepth(value);
	}

	public int getLightModeValue()
	{
		return this.header.lightMode & 255;
	}

	public void setBdFocusIndex(int value)
	{
		this.configBlock.bdFocusIndex = (byte) (value & 255);
		this.configDirty = true;
		this.getDevice().setBdFocusIndex(value);
	}

	/**
	 * This value comes from the last crop line, not from configBlock.endTone, which getConfigEndTone
	 * returns.
	 */
	public int getCropEndLine()
	{
		return this.header.cropLines[15] & 255;
	}

	public void setEndTone(int value)
	{
		this.configBlock.endTone = (byte) (value & 255);
		this.configDirty = true;
		this.getDevice().setEndTone(value);
	}

	public int getCropStartLine()
	{
		return this.header.cropLines[0] & 255;
	}

	public void setFocusIndex(int value)
	{
		// Values outside 0 to lines - 1 are ignored without notice.
		if (value >= 0)
		{
			if (value < this.owner.settings.lines)
			{
				this.configBlock.focusIndex = (byte) (value & 255);
				this.configDirty = true;
				this.getDevice().setFocusIndex(value);
			}
		}
	}

	public void setColorCode(int value)
	{
		if (!this.owner.isFlipped())
		{
			value = 0;
		}

		this.configBlock.colorCode = this.encodeFlag(value);
		this.configDirty = true;
		this.getDevice().setColorCode(value);
	}

	public int[] getCropLines()
	{
		// Returns a fresh array of unsigned values, so callers cannot change the header through
		// it.
		int[] lines = new int[16];

		for (int i = 0; i < 16; ++i)
		{
			int value = this.header.cropLines[i] & 255;
			lines[i] = value;
		}

		return lines;
	}

	protected byte encodeFlag(int flag)
	{
		// Negative maps to 0, positive to 1 and zero to 2.
		return (byte) (flag < 0 ? 0 : (flag > 0 ? 1 : 2));
	}

	public int getSampleStart()
	{
		// Reverses start / 2 - 2. For example, start 101 is stored as 48 and read back as (48 + 2)
		// * 2 = 100.
		return ((this.header.sampleStart & 255) + 2) * 2;
	}
}
