// Stand-in for the meet SDK's VoIP provider base: the VoIP leg of one member (no audio is carried).
package com.belrazo.meetsdk.audio;

import com.belrazo.meetsdk.VoipProvider;

public abstract class MxVoipProvider implements VoipProvider {
}
