package com.valberex.google.LorvaLorTappersUniverse;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import lorvalor.LorvalorActivity;

import java.util.ArrayList;

// Demonstrates how to perform voice recognition and transforming the interaction into text.
public class AndroidSpeechRecognizerClass extends LorvalorActivity implements RecognitionListener
{
	
	// The reference object.
	public String UnityInstanceName = "";

	protected SpeechRecognizer recognizer;
	
	// Initialization method.
	public void Init(final String unityInstanceName)
	{
		// The name stored here is the Unity object that receives every callback sent by
		// invokeUnityFunction.
		this.UnityInstanceName = unityInstanceName;
	}
		
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.d("Unity_Plugin", "onCreate: Created.");
        
		// The recognizer exists only after onCreate, so PromptSpeechInput and StopSpeechInput need
		// onCreate to have run first.
		this.recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        this.recognizer.setRecognitionListener(this);
	}
	
	@Override
	public void onDestroy()
	{
		if (this.recognizer != null)
		{
			this.recognizer.destroy();
			this.recognizer = null;
		}
		
		super.onDestroy();
	}
	
	// Prompts the speech input.
    public void PromptSpeechInput()
    {
    	// SpeechRecognizer must be used from the main thread, so the start request is posted to
    	// the UI thread whichever thread calls this method.
    	this.runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
		        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				// Asks for English with the free-form model.
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			    
				recognizer.startListening(intent);
			}
		});
    }
    
    // Stops the speech input.
    public void StopSpeechInput()
    {
    	this.runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
			    recognizer.stopListening();
			}
		});
    }
    
 	// The callback function to handle results.
    @Override public void onResults(final Bundle data)
	{
		// The candidates are ordered most likely first, and only the first one is sent to Unity.
		final ArrayList<String> voiceResults = data.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		this.invokeUnityFunction("SpeechRecognizerSuccess", voiceResults.get(0));
		
		Log.d("Unity_Plugin", voiceResults.get(0));
	}
	
	// Raw audio sent over.
	public void onBufferReceived(final byte[] buffer) {}
	// Is hit when the user has started to speak.
	public void onBeginningOfSpeech() {}
	// Callback function to handle indication for sound level changes.
	public void onRmsChanged(final float rmsdB) {}
	// Is hit when there is recognised voice speech and to continue the process.
	public void onPartialResults(final Bundle partialResults) {}
	// Not used.
	public void onEvent(final int eventType, final Bundle params) {}
	// Ready for speech input and to allow the user to interact with the speech.
	public void onReadyForSpeech(final Bundle params) {}
	// Is hit when the user stopped speaking.
	public void onEndOfSpeech() {}
	// The callback function to handle errors.
	public void onError(final int error) {}
	
	// Unity Interface method to send a message.
	protected boolean invokeUnityFunction(String callback, String parameter)
	{
		// Stays false unless UnitySendMessage returns without throwing.
		boolean invoked = false;
		
		try
        { 
			// A null name skips the send and logs it, and a thrown exception is logged, so both
			// cases return false.
			if (this.UnityInstanceName != null)
			{
				UnityPlayer.UnitySendMessage(this.UnityInstanceName, callback, parameter);
            
            		invoked = true;
			}
			else
			{
				Log.d("Unity_Plugin", "InvokeUnityFunction: UnityInstanceName cannot be null");
			}
        }
        catch (final Exception ex)
        {
        		Log.d("Unity_Plugin", "InvokeUnityFunction: " + ex.getMessage());
        }
                
        return invoked;
	}
}
