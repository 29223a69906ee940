package com.lanrador.robots;

import com.lanrador.choicescript.ChoiceScriptActivity;

/**
 * The game's activity; its package names Amazon's SKUs.
 */
public class RobotsActivity extends ChoiceScriptActivity {
}
