/*
 * Presents an Android asset stream as a seekable file with a length and a tracked position. The
 * length is read once at construction and the stream is marked at byte 0, so Reset rewinds there
 * and Seek moves backwards by resetting and skipping forward. I/O errors are printed and swallowed
 * rather than thrown.
 */
package com.zallarix.assetreader;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;

public class AssetInfo {
	private AssetManager.AssetInputStream ais;
	private long length;
	private long curPos;
	private static final int SeekOriginBegin = 0;
	private static final int SeekOriginCurrent = 1;
	private static final int SeekOriginEnd= 2;

	public AssetInfo(AssetManager.AssetInputStream ais){
		this.ais = ais;
		this.curPos = 0;
        try{
            // available() is taken as the total size; if it fails, length stays 0 and every later
            // Read returns an empty array.
            length = ais.available();
            // Marks byte 0, the point Reset rewinds to.
            this.ais.mark(0);
        } catch (IOException e) {
            this.length = 0;
            e.printStackTrace();
        }
	}

	public void Close(){
		try{
            ais.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	public long GetLength(){
		return this.length;
	}

	public long GetPos(){
		return this.curPos;
	}

	public byte[] Read(int size){
		byte[] result = null;
		// A negative size returns null, unlike the empty array returned at the end of the asset.
		if(size < 0){
			return result;
		}
		try {
			long newPos = curPos + size;
            // Clamps the request to the bytes left: at curPos 90 with length 100, Read(30) asks
            // for 20.
            if (newPos > length) {
                size -= (int) (newPos - length);
            }
            result = new byte[size];
			// read can return fewer bytes than asked, so it is repeated until the array is full or
			// the stream ends; a short array and curPos follow the bytes actually read.
			int r = 0;
			while (r < size) {
				int n = this.ais.read(result, r, size - r);
				if (n < 0) {
					break;
				}
				r += n;
			}
			if (r < size) {
				result = Arrays.copyOf(result, r);
			}
            this.curPos += r;
		} catch (IOException e) {
            e.printStackTrace();
		}
		return result;
	}

	public void Reset(){
		try {
			this.ais.reset();
            this.curPos = 0;
		} catch (IOException e) {
            e.printStackTrace();
		}
	}

	/**
	 * Origins 0, 1 and 2 mean begin, current and end, and any other value counts as current;
	 * returns the position reached, which can fall short when skip skips fewer bytes.
	 */
	public long Seek(long offset, int origin){
		try {
			long newPos = 0;
            switch (origin) {
                case SeekOriginBegin:
                    newPos = offset;
                    break;
                case SeekOriginEnd:
                    newPos = length + offset;
                    break;
                case SeekOriginCurrent:
                default:
                    newPos = curPos + offset;
                    break;
            }
            if (newPos >= curPos) {
                long skipN = newPos - curPos;
                long skipped = ais.skip(skipN);
                curPos += skipped;
            } else {
                // Backward moves rewind and skip from 0: at curPos 50, Seek(10, 0) resets and then
                // skips 10.
                Reset();
                long skipped = ais.skip(newPos);
                curPos = skipped;
            }
		} catch (IOException e) {
            e.printStackTrace();
		}
		return curPos;
	}
}
