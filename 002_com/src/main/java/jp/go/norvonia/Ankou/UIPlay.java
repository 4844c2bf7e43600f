/*
 * Plays a slice of an audio file, from a start time to an end time in milliseconds, through a Java
 * Sound output line that matches the file's format. The constructor only logs the installed
 * mixers. play does all the work and blocks until it is done: it opens the file as an audio
 * stream, skips bytes up to the start position, copies bytes in buffer-sized chunks to a
 * SourceDataLine until the computed length is used up or the stream runs short, then drains and
 * closes the line.
 */
package jp.go.norvonia.Ankou;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * 再生ダイアログクラス
 */
public class UIPlay extends Thread
	implements ActionListener
{
	static Logger logger = Logger.getLogger(UIPlay.class);

	JFrame playDialog = null;
	Thread playThread = null;
	/**
	 * Size of the copy buffer in bytes; each read in play asks for at most this many bytes.
	 */
	private static final int EXTERNAL_BUFFER_SIZE = 65536; // 64KB

	public UIPlay()
	{
		logger.debug("UIPlay - entering");

		//＊＊＊＊＊＊＊＊＊＊＊＊
		// サウンドデバイスの列挙
		//＊＊＊＊＊＊＊＊＊＊＊＊
		Mixer.Info[] dev = AudioSystem.getMixerInfo();
		// The mixer list is only logged at debug level and not kept, so play does not choose among
		// these devices.
		for (int f = 0; f < dev.length; f++)
		{
			logger.debug("UIPlay - device["+f+"] "+dev[f].getName() + dev[f].getVendor());
		}

		logger.debug("UIPlay - exiting");
	}

	/////////////////////////////////////////////////////
	// 再生
	//		save : 音声ファイル
	//		start : 開始時間 (ms)
	//		end : 終了時間 (ms)
	/////////////////////////////////////////////////////
	public void play(String save, long start, long end)
	{
		// A null name becomes an empty path, so opening the stream below fails and is logged
		// instead of throwing.
		if (save == null)
			save = ("");

		logger.debug("play - entering "+save+" "+start+"ms -> "+end+"ms");

		File soundFile = null;
		try {
			soundFile = new File(save);
		} catch (NullPointerException npe) {
			return;
		}

		AudioInputStream audioInputStream = null;
		// Any failure here, such as a missing file or an unsupported format, is logged and play
		// returns without opening an output line.
		try {
			audioInputStream = AudioSystem.getAudioInputStream(soundFile);
		} catch (Exception e) {
			logger.error("play - getAudioInputStream failed: file open/read error: " + save + ".");
			return;
		}

		AudioFormat audioFormat = audioInputStream.getFormat();
		logger.info("play - audio format of " + save + ": " + audioFormat.toString());

		//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
		// データストリームに流し込むシーケンスを構築する
		//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		SourceDataLine line = null;
		try
		{
			// The line is requested in the file's own format, so no conversion is done; if no line
			// supports that format, the catch block below logs the error.
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(audioFormat);
			line.start();
			logger.debug("play - (int)channel / (float)rate / (int)size = "+audioFormat.getChannels()+ " / " +audioFormat.getFrameRate()+ " / " +audioFormat.getFrameSize()+"");
			// ここでさらにシーク可能？

			//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
			// シーク
			//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
			// おっと超難しい。CPUだけに頼ると死ぬんでないの?
			// もっとスマートな方法がありそうだが
			float seek = (float) (start) * audioFormat.getFrameSize() * audioFormat.getFrameRate();

			logger.debug("play - seek available:" + audioInputStream.available() + " byte(s)");
			logger.debug("play - seek try:" + ((long)(seek / (float)1000.0)) + " byte(s)");
			// start is in ms, hence the division by 1000; the frame size counts all channels.
			// Example: 2000 ms, frame size 4 (16-bit stereo) and 44100 frames/s request
			// 2000*4*44100/1000 = 352800 bytes. skip may skip fewer bytes; the next log shows the
			// real count.
			long skiped = audioInputStream.skip((long)(seek / (float)1000.0));
			logger.debug("play - seek done:" + skiped + " byte(s)");

			// 再生する長さについては単純な計算なので直接
			long length = (long)((float)(end - start) * audioFormat.getFrameSize() * audioFormat.getFrameRate() / (float)1000.0);
			logger.debug("play - rest " + (length / 1000) + " byte(s)");

			//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
			// データ転送ブロック
			//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
			int remain = -1;
			int work = 0;
			byte byteArray [] = new byte[EXTERNAL_BUFFER_SIZE];
			// Records whether there is an end bound at all, because length itself counts down to 0
			// as chunks are consumed.
			boolean limited = (length > 0);
			// Each pass reads a full buffer or the remaining length, whichever is smaller; without
			// a bound, every pass asks for a full buffer.
			do {
				if (length <= 0)
					work = byteArray.length;
				else if (length > byteArray.length)
				{
					work = byteArray.length;
					length -= byteArray.length;
				}
				else
				{
					work = (int)(length);
					length = 0;
				}

				remain = audioInputStream.read(byteArray, 0, work);
				if (remain >= 0)
				{
					line.write(byteArray, 0, remain);
					logger.debug("play - line.write "+remain+" rest:"+length);
				}
			} while (remain >= byteArray.length && (!limited || length > 0));
			// drain blocks until the queued bytes have played, so play returns only after the
			// sound finishes; closing first would cut off the tail.
			line.drain();
			line.close();
		}
		catch (Exception e)
		{
			logger.error("play - line failed ?", e);
		}
		finally
		{
			// The finally block also runs on the error path and closes the line and stream there;
			// on success the line was already closed above.
			if (line != null)
				line.close();
			try {
				audioInputStream.close();
			} catch (Exception ce) {
				logger.debug("play - stream close failed", ce);
			}
		}

		return;
	}

	//------------------------------------------------------
	// 再生停止ボタン
	//------------------------------------------------------
	public void actionPerformed(ActionEvent through)
	{
		String action = through.getActionCommand();
	
		// Only the "CancelDoc" command is checked, and it returns at once without changing any
		// state.
		if (action.equals("CancelDoc"))
		{
			return;
		}
	}

}
