# Environment of the stand-ins, made by stubs/setup.sh; source it before starting the program.
export STUB_STATE=${STUB_STATE:-/var/lib/tool-stubs}
export SOFTHSM2_CONF=$STUB_STATE/softhsm2.conf
export windir=$STUB_STATE/win
export CMD_STUB_RECORD=$STUB_STATE/run-entries
export BROWSER_STUB_RECORD=$STUB_STATE/browsed
export XDG_DATA_HOME=$STUB_STATE/xdg
export XDG_CONFIG_HOME=$STUB_STATE/xdg-config
export PATH=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)/bin:$PATH
